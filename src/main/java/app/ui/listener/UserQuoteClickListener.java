/*
 * On a tap, reads eight entries from the quote's map and opens the UserQuoteDetails screen from
 * the holder's context with them as extras.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.UserQuoteDetails;

import java.util.HashMap;

public class UserQuoteClickListener implements View.OnClickListener {
    public final UserQuoteHolder parent;
    public final HashMap<String, String> dataBuku;

    public UserQuoteClickListener(UserQuoteHolder parent, HashMap<String, String> dataBuku){
        this.parent = parent;
        this.dataBuku = dataBuku;
    }

    @Override
    public final void onClick(View view) {
        String sTitle = dataBuku.get("judul");
        String sAuthor = dataBuku.get("penulis");
        String sPublisher = dataBuku.get("penerbit");
        String sTotalHalaman = dataBuku.get("total");
        String sImage = dataBuku.get("img_file");
        String sIsbn = dataBuku.get("isbn");
        String sYear = dataBuku.get("tahun_terbit");
        String sData = dataBuku.get("data");

        // Most keys are renamed on the way: "judul" becomes "title", "penulis" becomes "author",
        // "penerbit" becomes "publisher", "img_file" becomes "cover" and "tahun_terbit" becomes
        // "year". "total", "isbn" and "data" keep their names.
        Intent intent = new Intent(parent.context, UserQuoteDetails.class);
        intent.putExtra("title", sTitle);
        intent.putExtra("author", sAuthor);
        intent.putExtra("publisher", sPublisher);
        intent.putExtra("total", sTotalHalaman);
        intent.putExtra("cover", sImage);
        intent.putExtra("isbn", sIsbn);
        intent.putExtra("year", sYear);
        intent.putExtra("data", sData);
        parent.context.startActivity(intent);
    }
}
