/*
 * A RecyclerView view holder keeping its item view's Context, read once during construction.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SectionDetailHolder extends RecyclerView.ViewHolder {
    public final Context context;

    public SectionDetailHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }
}
