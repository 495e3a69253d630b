/*
 * When its view is tapped, opens the DetailBook screen for one content item from the holder's
 * context, passing the stored content id as the "id_konten" extra.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.DetailBook;

public class BookContentAltClickListener implements View.OnClickListener {
    public final BookAltHolder parent;
    public final String contentId;

    public BookContentAltClickListener(BookAltHolder parent, String contentId){
        this.parent = parent;
        this.contentId = contentId;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(parent.context, DetailBook.class);
        intent.putExtra("id_konten", contentId);
        parent.context.startActivity(intent);
    }
}
