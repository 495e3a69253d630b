/*
 * A RecyclerView view holder that keeps the item view's Context so binding code need not fetch it.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BookHolder extends RecyclerView.ViewHolder {
    public final Context context;

    public BookHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }
}
