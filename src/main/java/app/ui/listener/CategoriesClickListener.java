/*
 * Starts the Categories screen from the holder's context on each tap, passing no extras.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.Categories;

public class CategoriesClickListener implements View.OnClickListener {
    public final CategoryHolder parent;

    public CategoriesClickListener(CategoryHolder parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(parent.context, Categories.class);
        parent.context.startActivity(intent);
    }
}
