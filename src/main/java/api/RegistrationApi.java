/*
 * Reads the registration form's labels, required flags, option lists and privacy text from
 * resources once, into a single process-wide instance. The instance also holds the HTTP client
 * that the sign-up and sync code share. Every request URL goes through resolve, so serverUrl can
 * send all calls to another server without changing callers. The fields are public and mutable, so
 * a change made by one caller is seen by all.
 */
package api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import id.weldelin.kbk2256730.R;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The registration settings (res/values/registration.xml) and the app's HTTP calls.
 */
public final class RegistrationApi {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RegistrationApi instance;

    /**
     * One OkHttpClient is shared by all calls, so they reuse its connection pool and threads.
     */
    public final OkHttpClient client = new OkHttpClient();
    // scheme, host and port that replace those of the app's server URLs; blank leaves them
    public String serverUrl;
    public String registerEducationLabel;
    public boolean registerEducationRequired;
    public boolean registerOccupationShow;
    public String registerOccupationLabel;
    public boolean registerOccupationRequired;
    public String registerIdentTypeLabel;
    public String registerIdentNumberLabel;
    public String registerIdentPhotoLabel;
    public boolean registerIdentPhotoRequired;
    public String privacyPolicy;
    public String[] educations;
    public String[] occupations;
    public String[] identities;

    /**
     * Each value is read only here. A later resource change, such as a locale switch, does not
     * reach the cached instance.
     */
    private RegistrationApi(Resources res) {
        serverUrl = res.getString(R.string.server_url);
        registerEducationLabel = res.getString(R.string.register_education_label);
        registerEducationRequired = res.getBoolean(R.bool.register_education_required);
        registerOccupationShow = res.getBoolean(R.bool.register_occupation_show);
        registerOccupationLabel = res.getString(R.string.register_occupation_label);
        registerOccupationRequired = res.getBoolean(R.bool.register_occupation_required);
        registerIdentTypeLabel = res.getString(R.string.register_ident_type_label);
        registerIdentNumberLabel = res.getString(R.string.register_ident_number_label);
        registerIdentPhotoLabel = res.getString(R.string.register_ident_photo_label);
        registerIdentPhotoRequired = res.getBoolean(R.bool.register_ident_photo_required);
        privacyPolicy = res.getString(R.string.privacy_policy);
        educations = res.getStringArray(R.array.educations);
        occupations = res.getStringArray(R.array.occupations);
        identities = res.getStringArray(R.array.identities);
    }

    /**
     * Synchronized so that two threads calling first at the same time still create only one
     * instance. The application context keeps any calling activity from being held.
     */
    public static synchronized RegistrationApi getInstance(Context context) {
        if (instance == null) {
            instance = new RegistrationApi(context.getApplicationContext().getResources());
        }
        return instance;
    }

    // the colour resource as {red, green, blue, alpha}, each 0 to 1
    public static float[] getColorComponents(Context context, int colorRes) {
        // Example: opaque red 0xFFFF0000 gives {1, 0, 0, 1}, and 0x80000000 gives alpha 128/255,
        // about 0.502.
        int color = ContextCompat.getColor(context, colorRes);
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }

    // the photo the view shows as JPEG bytes, or null when it shows none
    public byte[] getBytes(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A vector drawable, a colour drawable or an empty view is not a BitmapDrawable, so it
        // counts as no photo.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        // Quality is 90 of 100. Each call makes a fresh JPEG encoding, not the bytes of the source
        // file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public HttpUrl resolve(String url) {
        HttpUrl target = HttpUrl.get(url);
        // Only scheme, host and port are swapped, while the path and query of url stay. A
        // serverUrl without a port yields its scheme's default port, such as 443 for https. A
        // malformed url or serverUrl makes HttpUrl.get throw IllegalArgumentException.
        HttpUrl server = serverUrl == null || serverUrl.isEmpty() ? null : HttpUrl.get(serverUrl);
        return server == null ? target : target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    public void postMultipart(String url, RequestBody body, Callback callback, Map<String, String> headers) {
        Request.Builder request = new Request.Builder().url(resolve(url)).post(body);
        // A null map adds no headers. addHeader keeps every value given for a name rather than
        // replacing earlier ones.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread rather
        // than the main thread.
        client.newCall(request.build()).enqueue(callback);
    }
}
