/*
 * On a tap, shows an option dialog whose title and message come from string resources read through
 * the owning activity.
 */
package app.ui.listener;

import android.view.View;

import actions.PartnerOptionListener;

import dialog.OptionPickerDialog;

import id.weldelin.kbk2256730.R;

public class ReadingPartnerClickListener implements View.OnClickListener {
    public final ReadingPartnerHolder parent;
    public final String packageName;
    public final String contentId;

    public ReadingPartnerClickListener(ReadingPartnerHolder parent, String packageName, String contentId){
        this.parent = parent;
        this.packageName = packageName;
        this.contentId = contentId;
    }

    @Override
    public final void onClick(View view) {
        // The option chosen is handled by PartnerOptionListener using this package name and content id.
        OptionPickerDialog dialog = new OptionPickerDialog(parent.owner.activity.context, new PartnerOptionListener(parent.owner, packageName, contentId));
        dialog.setAlertMessage(parent.owner.activity.getString(R.string.alert_reading_partner_action));
        dialog.setAlertTitle(parent.owner.activity.getString(R.string.alert_reading_partner_action_title));
        dialog.create().show();
    }
}
