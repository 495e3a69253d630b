/*
 * A view holder that keeps, besides its item view's Context, the PartnerListCallback whose
 * DetailBook context partner dialogs use. The owner is fixed for each holder and does not change
 * with each bound item.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import actions.PartnerListCallback;

public class ReadingPartnerHolder extends RecyclerView.ViewHolder {
    public final Context context;
    // the object that lists the partners
    public final PartnerListCallback owner;

    public ReadingPartnerHolder(View itemView, PartnerListCallback owner) {
        super(itemView);
        this.context = itemView.getContext();
        this.owner = owner;
    }
}
