/*
 * Shows the search URL in a full-screen WebView, or an error dialog that closes the activity.
 * onCreate appends locale, SIM, network, model and customization parameters to
 * ContentUtil.getSearchUrl(), adds the WebView to the inflated root frame, and then either loads
 * the URL or shows the dialog. PSWebClient sends market links to an external ACTION_VIEW activity
 * and keeps other links in this WebView; on a load error it removes the WebView and shows the same
 * dialog. Back walks the WebView history before leaving the activity.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.ContentUtil;
import com.ralverio.pssuite.sound.SoundPlayer;
import com.sonyericsson.android.pswave.PsWaveSurfaceView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class WebViewActivity extends Activity {

    private WebView webView;
    private String mUrl;
    /**
     * Read once when the instance is created; a null or empty value means no page is loaded and
     * the error dialog is shown.
     */
    private String BASE_URL = ContentUtil.getSearchUrl();
    /**
     * Key read through System.getProperty; when it is absent the cust parameter is sent empty.
     */
    private static final String KEY_CUST_ID = "ro.semc.version.cust";

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_NETWORK_ERROR = 0;
    private FrameLayout mRootLayout;
    private static final String TAG = WebViewActivity.class.getName();

    /**
     * Query parameter names used by generateURL: mcc and mnc carry SIM values, cmcc and cmnc carry
     * the current network's values.
     */
    public static final String P_MCC = "mcc";
    public static final String P_MNC = "mnc";
    public static final String P_LANG = "lang";
    public static final String P_MODEL = "model";
    public static final String P_CUST = "cust";
    public static final String P_CMCC = "cmcc";
    public static final String P_CMNC = "cmnc";

    private static final boolean ENABLED_WAVE_BG = false;
    private PsWaveSurfaceView mWaveBackground;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BASE_URL != null && !BASE_URL.equals("")) {
            mUrl = generateURL(BASE_URL);
        } else {
            mUrl = null;
        }

        webView = new WebView(this);
        // The client is set before loadUrl, so every link the page opens goes through
        // PSWebClient.shouldOverrideUrlLoading.
        webView.setWebViewClient(new PSWebClient());
        final WebSettings wvSettings = webView.getSettings();
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setLoadsImagesAutomatically(true);

        // Inflated with no parent; the WebView is added as a child so onReceivedError can later
        // remove it from this frame.
        mRootLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.root, null);
        mRootLayout.addView(webView);
        setContentView(mRootLayout);

        if (mUrl != null) {
            webView.loadUrl(mUrl);
        } else {
            showDialog(DIALOG_NETWORK_ERROR);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    /**
     * Same approach as WaveBackgroundHandler.loadBackground: the surface is attached only if it
     * was built and its native library loaded, but no theme preferences are applied.
     */
    private void loadBackground(final ViewGroup rootLayout) {
        try {
            mWaveBackground = new PsWaveSurfaceView(this);
        } catch (final Throwable t) {
            Log.e(TAG,
                    "Could not initiate wave background, defaulting to static background", t);
        }
        if (mWaveBackground != null && mWaveBackground.isJniLoaded()) {
            rootLayout.addView(mWaveBackground);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    class PSWebClient extends WebViewClient {

        /**
         * Returns true for market links once they have been handed to another activity. For any
         * other URL it calls loadUrl on the shared WebView itself and returns false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            boolean consumed = true;
            if (url.startsWith("http://market.android.com") || url.startsWith("market://")) {
                Log.e(TAG, "URL: " + url);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                webView.loadUrl(url);
                consumed = false; // false to continue processing the url what
                                  // ever it is.

            }

            return consumed;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After removal only the root frame stays behind the non-cancelable dialog.
            mRootLayout.removeView(webView);
            showDialog(DIALOG_NETWORK_ERROR);
            Log.e(TAG, "onReceivedError: " + errorCode + ", " + description);
        }

    }

    /**
     * Example: with locale country US, SIM and network ISO "us" and operator "310260", the result
     * is base?lang=US&mcc=us&cmcc=us&mnc=310260&cmnc=310260&model=<encoded model>&cust=<encoded
     * cust>.
     */
    private String generateURL(final String baseUrl) {

        final TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        final String networkCountryIso = telephonyManager.getNetworkCountryIso();
        final String simCountryIso = telephonyManager.getSimCountryIso();
        final String networkOperator = telephonyManager.getNetworkOperator();
        final String simOperator = telephonyManager.getSimOperator();

        final String localeInfo = Locale.getDefault().getCountry();

        String modelInfo = Build.MODEL;
        // Null is replaced so the query ends in "cust=" and not "cust=null", which StringBuffer
        // would append for a null string.
        String custInfo = System.getProperty(KEY_CUST_ID);
        if (custInfo == null) {
            custInfo = "";
        }

        // Only model and cust are URL-encoded; the locale and telephony values are appended
        // exactly as returned. If encoding fails, the unencoded values are kept.
        try {
            modelInfo = URLEncoder.encode(modelInfo, "UTF-8");
            custInfo = URLEncoder.encode(custInfo, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final StringBuffer urlBuilder = new StringBuffer();

        urlBuilder.append(baseUrl);
        urlBuilder.append("?");
        String url = null;

        // Returns null when baseUrl is null; onCreate only calls this with a non-empty base.
        if (baseUrl != null) {
            url = createString(baseUrl, "?", P_LANG, "=", localeInfo, "&", P_MCC, "=",
                    simCountryIso, "&", P_CMCC, "=", networkCountryIso, "&", P_MNC, "=",
                    simOperator, "&", P_CMNC, "=", networkOperator, "&", P_MODEL, "=",
                    modelInfo, "&", P_CUST, "=", custInfo);
        }

        return url;
    }

    /**
     * Joins the arguments in order with no separators; a null argument is appended as the text
     * "null".
     */
    private static final String createString(final String... input) {
        final StringBuffer buf = new StringBuffer();
        for (final String inputString : input) {
            buf.append(inputString);
        }
        return buf.toString();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Any id other than DIALOG_NETWORK_ERROR yields null, so no dialog is created.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NETWORK_ERROR:
                dialog = createAlertDialog();
                break;
            default:
                break;
        }

        return dialog;
    }

    private AlertDialog createAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String dialogMessage = getResources().getString(
                R.string.dashboard_string_network_error);
        // Not cancelable, so back cannot dismiss it; the OK button is the only way out, and it
        // finishes the activity.
        builder.setMessage(dialogMessage)
        .setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                WebViewActivity.this.finish();
            }
        });

        final AlertDialog alert = builder.create();
        // Plays the click on every dismissal, including the one caused by pressing OK.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                SoundPlayer.getInstance().playClick();
            }
        });

        return alert;
    }

    @Override
    public void onBackPressed() {
        // Back goes through WebView history first and only leaves the activity once there is no
        // page to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
