/*
 * A ContentReaderAction typed for a LocalReader. The mode passes through unchanged, so only 7
 * keeps the selection.
 */
package actions;

import id.weldelin.kbk2256730.main.LocalReader;

/**
 * Mode 9: drops a LocalReader's selection and redraws its page, as ContentReaderAction does.
 */
public class LocalReaderAction extends ContentReaderAction {
    public LocalReaderAction(LocalReader reader, int mode) {
        super(reader, mode);
    }
}
