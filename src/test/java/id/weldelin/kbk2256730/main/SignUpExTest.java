/*
 * Robolectric tests for the SignUpEx registration screen, started with the name, email, gender,
 * phone and password of the step before it. setUp points the shared RegistrationApi at a
 * MockWebServer. tearDown puts back the settings tests change on it, so no test sees another's
 * values. A submission hides the form behind a loading view, and its answer arrives off the main
 * thread, so awaitShown polls the main looper until the result view appears. The recorded
 * multipart request and the device log are then checked.
 */
package id.weldelin.kbk2256730.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import api.RegistrationApi;

import id.weldelin.kbk2256730.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpExTest {
    /**
     * JUnit makes a new test object per test, so each test gets its own server and request queue.
     */
    private final MockWebServer server = new MockWebServer();
    private RegistrationApi api;
    private String educationLabel;
    private String privacyPolicy;

    @Before
    public void setUp() throws Exception {
        server.start();
        api = RegistrationApi.getInstance(RuntimeEnvironment.getApplication());
        // The app's requests go to this mock server; url("/") ends in a slash, and the request
        // path checked later is /api/wl/simpleRegistration.
        api.serverUrl = server.url("/").toString();
        // Saved before any test changes them, for tearDown to put back.
        educationLabel = api.registerEducationLabel;
        privacyPolicy = api.privacyPolicy;
    }

    @After
    public void tearDown() throws Exception {
        api.serverUrl = "";
        api.registerEducationLabel = educationLabel;
        // Set back to true, the value the first label check expects before it turns occupation
        // off.
        api.registerOccupationShow = true;
        api.privacyPolicy = privacyPolicy;
        server.shutdown();
    }

    // the screen as the step before it starts it
    private static SignUpEx start(String phone) {
        // Only phone varies between tests (empty, blank or "0812"), to check when a phone part is
        // sent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpEx.class)
                .putExtra("fullname", "Budi Santoso").putExtra("email", "budi@mail.example")
                .putExtra("gender", "L").putExtra("phone", phone).putExtra("password", "rahasia1");
        return Robolectric.buildActivity(SignUpEx.class, intent).setup().get();
    }

    private static void fill(SignUpEx signUp) {
        // Values that pass validation for the required fields; occupation and the photo stay
        // unset.
        signUp.educationInput.setText("S1");
        signUp.identTypeInput.setText("KTP");
        signUp.identNumberInput.setText("3201");
        signUp.termsCheckBox.setChecked(true);
    }

    // waits for the server's answer to reach the UI thread
    private static void awaitShown(View view) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each time so
        // posted callbacks run; the assert after the loop fails if the view never shows.
        for (int i = 0; i < 500 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private RecordedRequest submit(SignUpEx signUp, View shown) throws InterruptedException {
        // On click the form hides and the loading view shows at once, before any answer arrives.
        signUp.findViewById(R.id.btnDaftar2).performClick();
        assertEquals(View.GONE, signUp.formLayout.getVisibility());
        assertEquals(View.VISIBLE, signUp.loadingView.getVisibility());
        awaitShown(shown);
        assertEquals(View.GONE, signUp.loadingView.getVisibility());
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    // the identity card number and the email stay out of the device log
    private static void assertNoPersonalDataLogged() {
        // ShadowLog holds every message logged during the test; 3201 and the email are the
        // identity number and address that fill and start put in.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("3201") || item.msg.contains("budi@mail.example"));
        }
    }

    @Test
    public void labelsFollowTheRegistrationSettings() {
        SignUpEx signUp = start("");
        assertEquals("Pendidikan Terakhir *", signUp.educationLabel.getText().toString());
        assertEquals("Pilih Pendidikan Terakhir", signUp.educationInput.getHint().toString());
        assertEquals("Pekerjaan", signUp.occupationLabel.getText().toString());
        assertEquals(View.VISIBLE, signUp.occupationRow.getVisibility());
        assertEquals("Tipe Kartu Identitas *", signUp.identTypeLabel.getText().toString());
        assertEquals("Nomor Kartu Identitas *", signUp.identNumberLabel.getText().toString());
        assertEquals("Nomor Kartu Identitas", signUp.identNumberInput.getHint().toString());
        assertEquals("Foto Kartu Identitas", signUp.identPhotoLabel.getText().toString());

        // With the education label set to "-" the screen shows the shorter label and hint, and
        // hiding occupation removes both its row and its label on the new screen.
        api.registerEducationLabel = "-";
        api.registerOccupationShow = false;
        signUp = start("");
        assertEquals("Pendidikan *", signUp.educationLabel.getText().toString());
        assertEquals("Pilih Pendidikan", signUp.educationInput.getHint().toString());
        assertEquals(View.GONE, signUp.occupationRow.getVisibility());
        assertEquals(View.GONE, signUp.occupationLabel.getVisibility());
    }

    private static void pick(int position, String expectedItem) {
        // The latest dialog is the picker's list; the item text is checked before the click, and
        // the position is also passed as the row id.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(expectedItem, list.getAdapter().getItem(position));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickersWriteTheChosenOptionIntoTheField() {
        SignUpEx signUp = start("");
        // Each picker opens its own way: education through its button, occupation by clicking the
        // field, identity type on gaining focus.
        signUp.educationPickButton.performClick();
        pick(4, "S1");
        assertEquals("S1", signUp.educationInput.getText().toString());

        signUp.occupationInput.performClick();
        pick(1, "Guru/Dosen");
        assertEquals("Guru/Dosen", signUp.occupationInput.getText().toString());

        signUp.identTypeInput.requestFocus();
        pick(0, "KTP");
        assertEquals("KTP", signUp.identTypeInput.getText().toString());
    }

    @Test
    public void identityPhotoComesFromCameraOrGalleryOnceAllowed() throws Exception {
        SignUpEx signUp = start("");
        ShadowActivity shadow = shadowOf(signUp);
        String[] camera = {Manifest.permission.CAMERA};
        // Without camera permission, a click on the photo asks for it with request code 101, and a
        // refusal only shows a toast.
        signUp.identPhotoView.performClick();
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        signUp.onRequestPermissionsResult(101, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(signUp.getString(R.string.detil_buku_layanandetil_tidak_aktif), ShadowToast.getTextOfLatestToast());

        // camera: its own permission request, then the capture's thumbnail
        signUp.onRequestPermissionsResult(101, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btnKamera).performClick();
        assertFalse(sheet.isShowing());
        // The camera button closes the sheet and asks again under code 102; granting that starts
        // an IMAGE_CAPTURE activity for result.
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        signUp.onRequestPermissionsResult(102, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The capture's thumbnail comes back in the data extra; afterwards the photo counts as
        // chosen and the image view yields bytes.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertTrue(signUp.getPhotoSelected());
        assertNotNull(api.getBytes(signUp.identPhotoView));

        // gallery: with the permissions granted the sheet opens at once
        Application app = RuntimeEnvironment.getApplication();
        // Camera is granted to the application before the new screen starts, so the click opens
        // the sheet without asking.
        shadowOf(app).grantPermissions(camera);
        signUp = start("");
        shadow = shadowOf(signUp);
        signUp.identPhotoView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
        // A cancelled pick leaves the photo unchosen and the image view empty.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(signUp.getPhotoSelected());
        assertNull(signUp.identPhotoView.getDrawable());
        signUp.identPhotoView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The 40x30 bitmap is written as PNG and registered under a content Uri, so the screen
        // reads real image bytes when the picker returns that Uri.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://id.weldelin.kbk2256730.test/ktp.png");
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(signUp.getPhotoSelected());
        assertNotNull(signUp.identPhotoView.getDrawable());
    }

    @Test
    public void untickedTermsShowOnlyTheAgreementToast() {
        SignUpEx signUp = start("");
        // With the terms unticked only the agreement toast shows: the empty identity number gets
        // no error and the form stays in view.
        signUp.findViewById(R.id.btnDaftar2).performClick();
        assertEquals(signUp.getString(R.string.sendReviewForm_Message_Agreement), ShadowToast.getTextOfLatestToast());
        assertNull(signUp.identNumberInput.getError());
        assertEquals(View.VISIBLE, signUp.formLayout.getVisibility());
    }

    @Test
    public void emptyRequiredFieldsGetTheirErrorsAndNothingIsSent() {
        SignUpEx signUp = start("");
        fill(signUp);
        // A blank number counts as empty, like the cleared education field, and each gets its own
        // message. Identity type is filled and occupation is not required, so neither gets an
        // error.
        signUp.identNumberInput.setText(" ");
        signUp.educationInput.setText("");
        signUp.findViewById(R.id.btnDaftar2).performClick();
        assertEquals(signUp.getString(R.string.registrasi_label_nomor_kartu_identitas), signUp.identNumberInput.getError().toString());
        assertEquals(signUp.getString(R.string.klaim_label_pendidikan), signUp.educationInput.getError().toString());
        assertNull(signUp.identTypeInput.getError());
        assertNull(signUp.occupationInput.getError());
        assertEquals(View.VISIBLE, signUp.formLayout.getVisibility());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void acceptedRegistrationShowsTheLoginPrompt() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"message\":\"Pendaftaran berhasil\"}"));
        // A blank phone is left out of the form, as the last check of this test shows.
        SignUpEx signUp = start(" ");
        fill(signUp);
        signUp.identPhotoView.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The image and the chosen flag together add an id_card file part to the form.
        signUp.setPhotoSelected(true);
        RecordedRequest request = submit(signUp, signUp.loginPromptView);
        assertEquals("Pendaftaran berhasil", signUp.loginPromptText.getText().toString());
        assertEquals("/api/wl/simpleRegistration", request.getPath());
        String body = request.getBody().readUtf8();
        // Each part carries a Content-Length header before its value, e.g. 17 for the email, 3 for
        // KTP and 4 for 3201.
        for (String field : new String[]{"email\"\r\nContent-Length: 17\r\n\r\nbudi@mail.example",
                "card_type\"\r\nContent-Length: 3\r\n\r\nKTP", "card_number\"\r\nContent-Length: 4\r\n\r\n3201",
                "name=\"id_card\"; filename=\"id_card.jpg\""}) {
            assertTrue(field, body.contains(field));
        }
        assertFalse(body.contains("name=\"phone\""));
    }

    @Test
    public void refusedRegistrationShowsTheMessageUntilOk() throws Exception {
        // A 409 with status false shows the server's message in the prompt view rather than the
        // login prompt.
        server.enqueue(new MockResponse().setResponseCode(409).setBody("{\"status\":false,\"message\":\"Email sudah terdaftar\"}"));
        SignUpEx signUp = start("0812");
        fill(signUp);
        RecordedRequest request = submit(signUp, signUp.promptView);
        assertEquals("Email sudah terdaftar", signUp.promptMessage.getText().toString());
        String body = request.getBody().readUtf8();
        // No photo was chosen, so there is no id_card part; the phone 0812 is sent with length 4.
        assertFalse(body.contains("id_card"));
        assertTrue(body.contains("phone\"\r\nContent-Length: 4\r\n\r\n0812"));
        assertNoPersonalDataLogged();
        // The Oke button dismisses the prompt and brings the form back.
        signUp.findViewById(R.id.btnOke).performClick();
        assertEquals(View.GONE, signUp.promptView.getVisibility());
        assertEquals(View.VISIBLE, signUp.formLayout.getVisibility());
    }

    @Test
    public void failedConnectionShowsTheMessagePrompt() throws Exception {
        // The server is shut down before the screen starts, so the request fails and the generic
        // failure string is shown.
        server.shutdown();
        SignUpEx signUp = start("0812");
        fill(signUp);
        signUp.setPhotoSelected(true); // chosen, but no image came back
        signUp.findViewById(R.id.btnDaftar2).performClick();
        awaitShown(signUp.promptView);
        assertEquals(signUp.getString(R.string.registrasi_gagal), signUp.promptMessage.getText().toString());
        assertNoPersonalDataLogged();
    }

    @Test
    public void loginPromptOpensLogin() {
        SignUpEx signUp = start("");
        ((Button) signUp.findViewById(R.id.btnMasuk2)).performClick();
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        // Equality with getFlags means CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void privacyPolicyOpensInACustomTab() {
        SignUpEx signUp = start("");
        signUp.findViewById(R.id.txt_syaratketentuan).performClick();
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        // The default policy link opens through a Custom Tabs intent, which carries the session
        // extra.
        assertEquals("https://service.example/kebijakan-privasi", intent.getDataString());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // A "-" policy link makes the text start nothing.
        api.privacyPolicy = "-";
        signUp.findViewById(R.id.txt_syaratketentuan).performClick();
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
