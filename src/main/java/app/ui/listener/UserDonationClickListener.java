/*
 * On a tap, copies six entries of the donation map into extras and opens the DetailUserDonation
 * screen from the holder's context.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.DetailUserDonation;

import java.util.HashMap;

public class UserDonationClickListener implements View.OnClickListener {
    public final UserDonationHolder parent;
    public final HashMap<String, String> dataBuku;

    public UserDonationClickListener(UserDonationHolder parent, HashMap<String, String> dataBuku){
        this.parent = parent;
        this.dataBuku = dataBuku;
    }

    @Override
    public final void onClick(View view) {
        // Each value is passed under the same name as its map key ("id", "nama", "jabatan",
        // "foto", "deskripsi", "data"). A missing key gives a null extra.
        String sID = dataBuku.get("id");
        String sNama = dataBuku.get("nama");
        String sJabatan = dataBuku.get("jabatan");
        String sImage = dataBuku.get("foto");
        String sDeskripsi = dataBuku.get("deskripsi");
        String sData = dataBuku.get("data");

        Intent intent = new Intent(parent.context, DetailUserDonation.class);
        intent.putExtra("id", sID);
        intent.putExtra("nama", sNama);
        intent.putExtra("jabatan", sJabatan);
        intent.putExtra("foto", sImage);
        intent.putExtra("deskripsi", sDeskripsi);
        intent.putExtra("data", sData);
        parent.context.startActivity(intent);
    }
}
