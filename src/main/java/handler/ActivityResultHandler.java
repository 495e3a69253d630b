/*
 * Decodes a picked image Uri into a Bitmap and shows it as the identity photo, but only in mode
 * 25. Every other mode ignores each Uri.
 */
package handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import id.weldelin.kbk2256730.main.SignUpEx;

import java.io.IOException;
import java.io.InputStream;

/**
 * A picked media Uri. Mode 25: the gallery pick of the identity photo, shown in the photo view.
 */
public class ActivityResultHandler implements ActivityResultCallback<Uri> {
    public final SignUpEx signUp;
    public final int mode;

    public ActivityResultHandler(SignUpEx signUp, int mode) {
        this.signUp = signUp;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(Uri uri) {
        // A null Uri is what a cancelled picker delivers, so it changes nothing.
        if (mode != 25 || uri == null) {
            return;
        }
        try (InputStream in = signUp.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode, which leaves the previous photo
            // and the selected flag unchanged.
            Bitmap photo = BitmapFactory.decodeStream(in);
            if (photo != null) {
                signUp.identPhotoView.setImageBitmap(photo);
                signUp.setPhotoSelected(true);
            }
        } catch (IOException e) {
            // An unreadable Uri only has its stack trace printed, and the photo stays as it was.
            e.printStackTrace();
        }
    }
}
