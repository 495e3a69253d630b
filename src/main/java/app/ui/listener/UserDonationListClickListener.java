/*
 * Starts the UserDonationList screen from the holder's context on each tap, passing no extras.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.UserDonationList;

public class UserDonationListClickListener implements View.OnClickListener {
    public final UserDonationHolder parent;

    public UserDonationListClickListener(UserDonationHolder parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(parent.context, UserDonationList.class);
        parent.context.startActivity(intent);
    }
}
