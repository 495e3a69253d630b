/*
 * An AlertDialog builder with two set-ups. One is a yes/no question whose two buttons share one
 * PartnerOptionListener, which tells them apart by button id. The other is a list that copies the
 * tapped entry into an EditText.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import actions.PartnerOptionListener;

import id.weldelin.kbk2256730.R;

public class OptionPickerDialog extends AlertDialog.Builder {

    // a yes/no question whose answer goes to the listener
    public OptionPickerDialog(Context context, PartnerOptionListener listener) {
        super(context);
        setPositiveButton(R.string.ya, listener);
        setNegativeButton(R.string.tidak, listener);
    }

    // a list of options; the chosen one is written into the field
    public OptionPickerDialog(Activity activity, String[] options, EditText field) {
        super(activity);
        // which is the tapped row's index into options, so the field gets exactly the string that
        // was shown.
        setItems(options, (dialog, which) -> field.setText(options[which]));
    }

    public void setAlertMessage(String message) {
        setMessage(message);
    }

    public void setAlertTitle(String title) {
        setTitle(title);
    }
}
