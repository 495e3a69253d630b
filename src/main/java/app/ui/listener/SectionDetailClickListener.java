/*
 * On a tap, opens the SectionDetail screen from the holder's context with a section id and title.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.SectionDetail;

import java.util.HashMap;

public class SectionDetailClickListener implements View.OnClickListener {
    public final SectionDetailHolder parent;
    public final HashMap<String, String> dataSection;
    public final String key;

    public SectionDetailClickListener(SectionDetailHolder parent, String key, HashMap<String, String> dataSection){
        this.parent = parent;
        this.dataSection = dataSection;
        this.key = key;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(parent.context, SectionDetail.class);
        // The id extra is the key given at construction, not a map value. The title comes from the
        // map's "judul_section" entry and is null if that entry is absent.
        intent.putExtra("id", key);
        intent.putExtra("title", dataSection.get("judul_section"));
        parent.context.startActivity(intent);
    }
}
