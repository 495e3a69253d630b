/*
 * A screen that exposes itself as a Context field, which PartnerOptionListener uses to start
 * intents.
 */
package id.weldelin.kbk2256730.main;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class DetailBook extends AppCompatActivity {
    public final Context context = this;
}
