package id.weldelin.kbk2256730.main;

/**
 * The reader for a document stored on the device; it reads and shows pages as ContentReader does.
 */
public class LocalReader extends ContentReader {
}
