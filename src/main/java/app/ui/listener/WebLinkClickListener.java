/*
 * On a tap, opens the stored URL in WebActivity from the holder's context, but only for URLs that
 * pass a simple scheme check.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk2256730.main.WebActivity;

public class WebLinkClickListener implements View.OnClickListener {
    public final WebLinkHolder parent;
    public final String url;

    public WebLinkClickListener(WebLinkHolder parent, String url){
        this.parent = parent;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        if(url.contains("http") || url.contains("https")){
            Intent intent = new Intent(parent.context, WebActivity.class);
            intent.putExtra("url", url);
            parent.context.startActivity(intent);
        }
    }
}
