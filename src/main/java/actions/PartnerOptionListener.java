/*
 * One listener serves both buttons of the partner yes/no dialog and tells them apart by button id.
 * A yes answer starts an activity through the owning DetailBook's context.
 */
package actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The answer to the reading-partner dialog: yes opens the partner app with the content id, or its
 * store page when the app is not installed; no closes the dialog.
 */
public class PartnerOptionListener implements DialogInterface.OnClickListener {
    public final PartnerListCallback owner;
    public final String packageName;
    public final String contentId;

    public PartnerOptionListener(PartnerListCallback owner, String packageName, String contentId) {
        this.owner = owner;
        this.packageName = packageName;
        this.contentId = contentId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button other than positive only dismisses the dialog.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            return;
        }
        Context context = owner.activity.context;
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which is taken to mean the app is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } else {
            // Only the launch intent carries the content id. The store intent names just the
            // package in its URI.
            intent.putExtra("id_konten", contentId);
        }
        context.startActivity(intent);
    }
}
