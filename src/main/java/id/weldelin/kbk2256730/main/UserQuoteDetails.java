/*
 * An activity subclass that defines no behaviour of its own.
 */
package id.weldelin.kbk2256730.main;

import androidx.appcompat.app.AppCompatActivity;

public class UserQuoteDetails extends AppCompatActivity {
}
