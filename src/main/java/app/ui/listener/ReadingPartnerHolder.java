package app.ui.listener;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ReadingPartnerHolder extends RecyclerView.ViewHolder {
    public final Context context;
    // the object that lists the partners: a PartnerListCallback
    public final Object owner;

    public ReadingPartnerHolder(View itemView, Object owner) {
        super(itemView);
        this.context = itemView.getContext();
        this.owner = owner;
    }
}
