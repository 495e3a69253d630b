/*
 * Robolectric tests for the list click listeners. Each test hangs a listener on one plain view
 * inside a resumed DetailBook activity and clicks it. It then reads the started intent from the
 * activity's shadow and checks the target screen and the extras copied from the holder's data. The
 * reading-partner listener shows an AlertDialog instead, and its test presses the buttons to check
 * whether the partner app or its store page starts. Intents are consumed in the order they were
 * started, so each check reads the intent of the click just before it.
 */
package app.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import actions.PartnerListCallback;

import id.weldelin.kbk2256730.main.Categories;
import id.weldelin.kbk2256730.main.DetailBook;
import id.weldelin.kbk2256730.main.DetailCategory;
import id.weldelin.kbk2256730.main.DetailUserDonation;
import id.weldelin.kbk2256730.main.SectionDetail;
import id.weldelin.kbk2256730.main.UserDonationList;
import id.weldelin.kbk2256730.main.UserQuoteDetails;
import id.weldelin.kbk2256730.main.WebActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ClickListenerTest {
    /**
     * Context for every view, holder and dialog in a test; every activity started from a click is
     * recorded on its shadow.
     */
    private DetailBook activity;
    private View item;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host views and
        // show dialogs.
        activity = Robolectric.buildActivity(DetailBook.class).setup().get();
        // One view is shared by all holders in a test; each click sets its listener again,
        // replacing the previous one.
        item = new View(activity);
    }

    // clicks the item view the listener is set on, as a list adapter sets it, and returns what started
    private Intent click(View.OnClickListener listener) {
        item.setOnClickListener(listener);
        item.performClick();
        // getNextStartedActivity removes the intent it returns, so a click that starts nothing
        // yields null here rather than an older intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the arguments as key, value pairs: map("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Only the component's class name is compared; a null intent fails with
        // NullPointerException, so tests expecting no start use assertNull instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bookItemsOpenDetailBookWithContentId() {
        // The three book listener kinds get ids 11, 12 and 13, so index i expects 11 + i, e.g. i =
        // 2 expects "13".
        View.OnClickListener[] listeners = {
                new BookContentClickListener(new BookHolder(item), "11"),
                new BookContentAltClickListener(new BookAltHolder(item), "12"),
                new BookContentOtherClickListener(new BookOtherHolder(item), "13")};
        for (int i = 0; i < listeners.length; i++) {
            Intent intent = click(listeners[i]);
            assertOpens(DetailBook.class, intent);
            assertEquals(String.valueOf(11 + i), intent.getStringExtra("id_konten"));
        }
    }

    @Test
    public void categoryItemsOpenCategoriesAndTheCategory() {
        CategoryHolder holder = new CategoryHolder(item);
        // This listener takes no data, and only its target screen is checked.
        assertOpens(Categories.class, click(new CategoriesClickListener(holder)));

        // All three entries must arrive under the same keys they have in the map.
        Intent intent = click(new CategoryDetailClickListener(holder,
                map("id_kategori", "4", "nama_kategori", "Sejarah", "data_sub_kategori", "[]")));
        assertOpens(DetailCategory.class, intent);
        assertEquals("4", intent.getStringExtra("id_kategori"));
        assertEquals("Sejarah", intent.getStringExtra("nama_kategori"));
        assertEquals("[]", intent.getStringExtra("data_sub_kategori"));
    }

    @Test
    public void sectionItemOpensSectionDetailWithKeyAndTitle() {
        // The constructor's key goes out as "id" and the map's judul_section as "title".
        Intent intent = click(new SectionDetailClickListener(new SectionDetailHolder(item), "s9",
                map("judul_section", "Terbaru")));
        assertOpens(SectionDetail.class, intent);
        assertEquals("s9", intent.getStringExtra("id"));
        assertEquals("Terbaru", intent.getStringExtra("title"));
    }

    @Test
    public void donationItemsOpenTheDonationAndTheList() {
        UserDonationHolder holder = new UserDonationHolder(item);
        Intent intent = click(new UserDonationClickListener(holder, map("id", "7", "nama", "Ani",
                "jabatan", "Guru", "foto", "a.jpg", "deskripsi", "Donatur", "data", "{}")));
        assertOpens(DetailUserDonation.class, intent);
        // Each of the six map entries is expected under its own name.
        for (String[] pair : new String[][]{{"id", "7"}, {"nama", "Ani"}, {"jabatan", "Guru"},
                {"foto", "a.jpg"}, {"deskripsi", "Donatur"}, {"data", "{}"}}) {
            assertEquals(pair[1], intent.getStringExtra(pair[0]));
        }
        // The same holder serves the list listener, which opens the donation list.
        assertOpens(UserDonationList.class, click(new UserDonationListClickListener(holder)));
    }

    @Test
    public void quoteItemOpensDetailsUnderRenamedKeys() {
        Intent intent = click(new UserQuoteClickListener(new UserQuoteHolder(item), map("judul", "Laskar",
                "penulis", "Andrea", "penerbit", "Bentang", "total", "529", "img_file", "c.jpg",
                "isbn", "979", "tahun_terbit", "2005")));
        assertOpens(UserQuoteDetails.class, intent);
        // Keys are renamed on the way: judul to title, penulis to author, penerbit to publisher,
        // img_file to cover, tahun_terbit to year; total and isbn keep their names.
        for (String[] pair : new String[][]{{"title", "Laskar"}, {"author", "Andrea"}, {"publisher", "Bentang"},
                {"total", "529"}, {"cover", "c.jpg"}, {"isbn", "979"}, {"year", "2005"}}) {
            assertEquals(pair[1], intent.getStringExtra(pair[0]));
        }
        assertNull(intent.getStringExtra("data"));
    }

    @Test
    public void webLinkOpensOnlyHttpUrls() {
        WebLinkHolder holder = new WebLinkHolder(item);
        Intent intent = click(new WebLinkClickListener(holder, "https://buku.example/a"));
        assertOpens(WebActivity.class, intent);
        assertEquals("https://buku.example/a", intent.getStringExtra("url"));
        // A mailto link starts no activity, so click returns null.
        assertNull(click(new WebLinkClickListener(holder, "mailto:a@b.example")));
    }

    private AlertDialog openPartnerDialog(String packageName) {
        ReadingPartnerHolder holder = new ReadingPartnerHolder(item, new PartnerListCallback(activity));
        // The click shows a dialog instead of starting anything; the latest dialog is the one the
        // test answers.
        assertNull(click(new ReadingPartnerClickListener(holder, packageName, "77")));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the button handler posted, before the test reads
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingPartnerDialogOpensThePartnerAppOrItsStorePage() {
        AlertDialog dialog = openPartnerDialog("com.partner.reader");
        assertEquals("Mitra Baca", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Buka buku ini di aplikasi mitra baca?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.partner.reader", store.getDataString());

        // Registering an activity with a MAIN/LAUNCHER filter makes the package appear installed
        // with a launcher activity. The same answer then starts that activity with the content id
        // "77" under id_konten.
        ComponentName partner = new ComponentName("com.partner.reader", "com.partner.reader.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(partner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(partner, launcher);
        answer(openPartnerDialog("com.partner.reader"), DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(partner, open.getComponent());
        assertEquals("77", open.getStringExtra("id_konten"));

        dialog = openPartnerDialog("com.partner.reader");
        // The negative answer only closes the dialog; nothing is started.
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
