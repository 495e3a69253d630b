/*
 * On a tap, opens the DetailCategory screen from the holder's context with three values taken from
 * the category map.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.DetailCategory;

import java.util.HashMap;

public class CategoryDetailClickListener implements View.OnClickListener {
    public final CategoryHolder parent;
    public final HashMap<String, String> dataBuku;

    public CategoryDetailClickListener(CategoryHolder parent, HashMap<String, String> dataBuku){
        this.parent = parent;
        this.dataBuku = dataBuku;
    }

    @Override
    public final void onClick(View view) {
        // The three values keep their map keys as extra names. A key missing from the map puts a
        // null extra rather than failing.
        String sID = dataBuku.get("id_kategori");
        String sTitle = dataBuku.get("nama_kategori");
        String sData = dataBuku.get("data_sub_kategori");

        Intent intent = new Intent(parent.context, DetailCategory.class);
        intent.putExtra("id_kategori", sID);
        intent.putExtra("nama_kategori", sTitle);
        intent.putExtra("data_sub_kategori", sData);
        parent.context.startActivity(intent);
    }
}
