/*
 * Adds no behaviour of its own. A camera result with no Uri is handled by MediaResultCallback's
 * thumbnail branch.
 */
package callback;

import id.weldelin.kbk2256730.main.SignUpEx;

/**
 * The camera's result: its thumbnail shows in the identity photo view (see MediaResultCallback).
 */
public class ImageCaptureResultCallback extends MediaResultCallback {
    public ImageCaptureResultCallback(SignUpEx signUp) {
        super(signUp);
    }
}
