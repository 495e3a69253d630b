/*
 * A RecyclerView view holder that remembers its item view's Context from the constructor.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WebLinkHolder extends RecyclerView.ViewHolder {
    public final Context context;

    public WebLinkHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }
}
