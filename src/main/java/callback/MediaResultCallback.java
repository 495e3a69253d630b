/*
 * Routes an activity result to the identity photo. A Uri goes to ActivityResultHandler in mode 25,
 * which decodes the full image, while a bare "data" Bitmap extra is shown directly.
 */
package callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import handler.ActivityResultHandler;

import id.weldelin.kbk2256730.main.SignUpEx;

/**
 * A camera or gallery result: the captured thumbnail, or the picked content Uri, shows in the
 * identity photo view and marks the photo chosen. A cancelled result changes nothing.
 */
public class MediaResultCallback implements ActivityResultCallback<ActivityResult> {
    public final SignUpEx signUp;

    public MediaResultCallback(SignUpEx signUp) {
        this.signUp = signUp;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Both a cancelled result and a result without an Intent stop here, leaving the photo and
        // its flag unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        Bitmap thumbnail = result.getData().getParcelableExtra("data");
        // The Uri is checked first, so it wins when a result carries both a Uri and a thumbnail.
        if (uri != null) {
            new ActivityResultHandler(signUp, 25).onActivityResult(uri);
        } else if (thumbnail != null) {
            signUp.identPhotoView.setImageBitmap(thumbnail);
            signUp.setPhotoSelected(true);
        }
    }
}
