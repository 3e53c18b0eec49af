/*
 * Checks WebViewActivity, which loads a list page whose base URL comes from a system property and
 * whose query carries locale, telephony and build values. webView finds the WebView among the root
 * layout's children and returns null once it has been removed. The tests cover market links handed
 * off as ACTION_VIEW intents, other links loaded in place, back walking the history before
 * finishing, and a load error replacing the page with a dialog whose OK button finishes the
 * screen.
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB-w569dp-h320dp-land-hdpi")
public class WebViewActivityTest {

    private static WebView webView(WebViewActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void opensTheSearchUrlWithDeviceParameters() {
        // Overrides the base URL the page is built from.
        ShadowSystemProperties.override("ro.semc.dashboard.searchuri", "http://localhost/list.html");
        TelephonyManager tel = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tel).setSimCountryIso("gb");
        shadowOf(tel).setNetworkCountryIso("se");
        shadowOf(tel).setSimOperator("23410");
        shadowOf(tel).setNetworkOperator("24001");
        // The model's space must come out as + in the query.
        ShadowBuild.setModel("R800 i");

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // lang is the locale's country, mcc and cmcc the SIM and network country codes, mnc and
        // cmnc the SIM and network operators, and cust is empty here.
        assertEquals("http://localhost/list.html?lang=GB&mcc=gb&cmcc=se&mnc=23410&cmnc=24001"
                + "&model=R800+i&cust=", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void marketLinksBecomeIntentsOthersLoadAndBackWalksHistory() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView view = webView(activity);
        // With no override, the default base URL is used, with the same parameters.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://pss.dl.playstation.net/pss/content/list.html?lang=GB&"));
        String start = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // True means the client handled the link itself by starting an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.alpha"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.alpha"), market.getData());

        // For an ordinary link the client loads the URL into the view itself and returns false,
        // starting no activity.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost/page2.html"));
        assertEquals("http://localhost/page2.html", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The engine's part: both pages were loaded into the history.
        shadowOf(view).pushEntryToHistory(start);
        shadowOf(view).pushEntryToHistory("http://localhost/page2.html");
        // The first back goes back a page instead of finishing; the second, with no earlier page
        // left, finishes.
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorRemovesThePageAndOkCloses() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView view = webView(activity);
        // Reports a host-lookup failure for the current page, as the engine would.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP,
                "no host", shadowOf(view).getLastLoadedUrl());

        assertNull(webView(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dashboard_string_network_error),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
