/*
 * A RecyclerView view holder that saves the item view's Context for later use by binding code.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CategoryHolder extends RecyclerView.ViewHolder {
    public final Context context;

    public CategoryHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }
}
