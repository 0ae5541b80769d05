/*
 * Robolectric tests that drive MainActivity through its main paths: the paper list and its order,
 * opening a paper and coming back, saved answers per paper, link topics, the offline alert, Rate
 * and Share, and the purchase and ad rules. Each test starts the app with StartApp.launch. It then
 * acts as a user would, tapping rows, pressing Back or clicking menu items. Finally it checks
 * views, started intents, toasts and the purchase preferences. Helpers expand and tap rows, switch
 * the network off, and store a purchase dated a given number of days ago.
 */
package com.evvario.afcatpreviouspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.android.billingclient.api.Purchase;
import com.examsnet.commonlibrary.KConstants;
import com.examsnet.commonlibrary.MHelper;
import com.examsnet.commonlibrary.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened directly so tests can check the purchase keys the app keeps: KIAP_KYE, KIAP_DATE and
     * IAP_LOCK_PURCHASE.
     */
    private final SharedPreferences iapPrefs = context.getSharedPreferences("IAP_SAVED_SETTING", Context.MODE_PRIVATE);

    /**
     * A child row can be clicked only once its group is expanded, and the click needs its flat
     * position among all visible rows; idling the main looper then runs anything the click posted.
     */
    private static void tap(MainActivity activity, int group, int child) {
        ExpandableListView list = activity.groupListView;
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.appTitle)).getText().toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Returns the network that was active so a test can restore it later; clearing it makes the
     * app see no connection.
     */
    private NetworkInfo goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return online;
    }

    private void storePurchase(int daysAgo) {
        // Uses the same pattern dateDifference parses; daysAgo * 86400000L is a long product, so
        // it stays right at 25 days or more, where an int product would overflow.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        iapPrefs.edit().putBoolean("KIAP_KYE", true).putString("KIAP_DATE", date).commit();
    }

    // Start and paper list

    @Test
    public void startShowsTitleAndAllGroupsInOrder() {
        MainActivity activity = StartApp.launch();
        assertEquals("AFCAT Previous Papers", title(activity));
        ExpandableListAdapter adapter = activity.groupListView.getExpandableListAdapter();
        // Ten year groups for 2011 to 2020 sit at positions 0 to 9, then Free apps at 10 and Our
        // website at 11.
        assertEquals(12, adapter.getGroupCount());
        for (int year = 2011; year <= 2020; year++) {
            assertEquals("AFCAT " + year + " Question Papers", ((KConstants.Group) adapter.getGroup(year - 2011)).title);
        }
        assertEquals("Free apps", ((KConstants.Group) adapter.getGroup(10)).title);
        assertEquals("Our website", ((KConstants.Group) adapter.getGroup(11)).title);
        assertEquals(5, adapter.getChildrenCount(10));

        // After a rotation the new list still opens papers
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        tap(rotated, 0, 1);
        assertEquals("AFCAT 2011 Paper 2", title(rotated));
    }

    // Open a paper, take the test, Back

    @Test
    public void tappingAPaperOpensItsTestPage() {
        MainActivity activity = StartApp.launch();
        // Dropping the cached JSON first proves that the tap itself loads the paper's asset.
        KConstants.JSON_DATA_MAP.remove("afcat_2011_p1");
        tap(activity, 0, 0);
        // Right after the tap the list is hidden, and the progress bar shows until the page
        // reports that it has finished loading.
        assertEquals(View.GONE, visibility(activity, R.id.frameLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressbar));
        assertEquals("AFCAT 2011 Paper 1", title(activity));
        assertTrue(KConstants.JSON_DATA_MAP.get("afcat_2011_p1").contains("What is 15% of 200?"));

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/test.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        MHelper.TestInterface page = (MHelper.TestInterface) shadowOf(webView).getJavascriptInterface("Android");
        assertEquals(KConstants.JSON_DATA_MAP.get("afcat_2011_p1"), page.getTestData());
        // The page reads 3.0 as the positive mark and 1.0 as the negative mark for this app.
        assertEquals(3.0, page.getPositive(), 0);
        assertEquals(1.0, page.getNegative(), 0);

        // Calls the client's onPageFinished by hand, since Robolectric does not run the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/test.html");
        assertEquals(View.GONE, visibility(activity, R.id.progressbar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.webview));
    }

    @Test
    public void savedTestStateComesBackForThatPaperOnly() {
        MainActivity activity = StartApp.launch();
        WebView webView = activity.findViewById(R.id.webview);
        tap(activity, 0, 0);
        ((MHelper.TestInterface) shadowOf(webView).getJavascriptInterface("Android")).saveTestData("{\"answers\":{\"0\":1}}");
        activity.onBackPressed();
        tap(activity, 0, 1);
        // Paper 2 has nothing saved, so it gets the empty default rather than paper 1's answers.
        assertEquals("", ((MHelper.TestInterface) shadowOf(webView).getJavascriptInterface("Android")).getSavedState());
        activity.onBackPressed();
        tap(activity, 0, 0);
        assertEquals("{\"answers\":{\"0\":1}}", ((MHelper.TestInterface) shadowOf(webView).getJavascriptInterface("Android")).getSavedState());
    }

    @Test
    public void backSavesTheTestAndShowsTheListThenClosesTheApp() {
        MainActivity activity = StartApp.launch();
        tap(activity, 1, 0);
        activity.onBackPressed();
        // The first Back asks the page to save its state and brings the list back; only a second
        // Back, from the list, finishes the activity.
        assertEquals("saveTestData();", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, visibility(activity, R.id.frameLayout));
        assertEquals(View.GONE, visibility(activity, R.id.webview));
        assertEquals("AFCAT Previous Papers", title(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Links, offline alert, Rate and Share

    @Test
    public void linkTopicsOpenOutOfTheApp() {
        MainActivity activity = StartApp.launch();
        // market://, https:// and http:// topics
        for (int[] link : new int[][] {{10, 0}, {11, 0}, {11, 1}}) {
            tap(activity, link[0], link[1]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(KConstants.GROUP_ITEMS.get(link[0]).topics.get(link[1]).fname, intent.getDataString());
        }
        assertEquals(View.VISIBLE, visibility(activity, R.id.frameLayout));
        assertEquals("AFCAT Previous Papers", title(activity));
    }

    @Test
    public void offlineWithoutPurchaseShowsTheAlertAndItsOkTurnsAdsOn() {
        MainActivity activity = StartApp.launch();
        goOffline();
        // Hides the banner first so the check below shows it is the alert's OK that brings it
        // back.
        activity.disableAds();
        tap(activity, 0, 0);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.frameLayout));
        assertEquals(View.GONE, visibility(activity, R.id.adView));
        ((AlertDialog) alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
        // OK only closes the alert and shows ads; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateAndShareStartTheirIntents() {
        MainActivity activity = StartApp.launch();
        shadowOf(activity).clickMenuItem(R.id.menu_item_rate);
        assertEquals("market://details?id=com.evvario.afcatpreviouspapers", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("AFCAT Previous Papers"));
    }

    // Purchases and ads

    @Test
    public void startWithoutPurchaseShowsTheBannerAboveTheList() {
        MainActivity activity = StartApp.launch();
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
        int margin = ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.listlayout).getLayoutParams()).bottomMargin;
        // The list leaves 50 dp for the banner, for example 50 px at density 1.0 or 100 px at
        // density 2.0.
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), margin);
    }

    @Test
    public void noAdsNeedsANetworkThenQueriesThenLaunchesAFlowThatEndsUnpaid() {
        NetworkInfo online = goOffline();
        MainActivity activity = StartApp.launch();
        // Offline, No ads only shows a toast and creates no billing helper.
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(activity.iapHelper);

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        // Back online, the first click creates the helper and fills the SKU map. The next click
        // launches the purchase flow, which ends without a purchase, so nothing is stored and the
        // banner stays.
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        assertNotNull(activity.iapHelper);
        assertEquals("nc_noads", activity.skuDetailsMap.get("nc_noads").getSku());
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        assertFalse(iapPrefs.getBoolean("KIAP_KYE", false));
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
    }

    @Test
    public void purchaseFailingVerificationChangesNothing() throws Exception {
        MainActivity activity = StartApp.launch();
        // The signature was not made by the app's key, so verification fails and no purchase key
        // is written.
        activity.onPurchaseCompleted(new Purchase("{\"productId\":\"nc_noads\",\"purchaseState\":1}", "c2lnbmF0dXJl"));
        assertEquals("Purchase verification failed", ShadowToast.getTextOfLatestToast());
        assertFalse(iapPrefs.contains("KIAP_KYE"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
    }

    @Test
    public void verifyPurchaseAcceptsOnlyDataSignedByTheKey() throws Exception {
        // A fresh key pair signs the data, so only the matching text verifies; a changed product
        // id or an empty key both fail.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update("{\"productId\":\"nc_noads\"}".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        assertTrue(Security.verifyPurchase(key, "{\"productId\":\"nc_noads\"}", signature));
        assertFalse(Security.verifyPurchase(key, "{\"productId\":\"nc_ring\"}", signature));
        assertFalse(Security.verifyPurchase("", "{\"productId\":\"nc_noads\"}", signature));
    }

    @Test
    public void storedPurchaseTurnsAdsOffAndLocksFromDayTen() {
        // A purchase stored 10 days ago hides both the banner and the No ads item at start.
        storePurchase(10);
        MainActivity activity = StartApp.launch();
        assertEquals(View.GONE, visibility(activity, R.id.adView));
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.no_ads).isVisible());

        goOffline();
        // With the purchase 10 days old and no network, opening a paper sets IAP_LOCK_PURCHASE and
        // still opens the paper.
        tap(activity, 0, 0);
        assertTrue(iapPrefs.getBoolean("IAP_LOCK_PURCHASE", false));
        assertEquals("AFCAT 2011 Paper 1", title(activity));
    }

    @Test
    public void recentPurchaseIsCheckedAgainAndAnEmptyHistoryClearsIt() {
        // At 9 days the purchase is checked again with billing on the tap. The client reports no
        // owned purchase, so both keys are removed and the banner returns, while the paper still
        // opens.
        storePurchase(9);
        MainActivity activity = StartApp.launch();
        tap(activity, 0, 0);
        assertFalse(iapPrefs.contains("KIAP_KYE"));
        assertFalse(iapPrefs.contains("IAP_LOCK_PURCHASE"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
        assertEquals("AFCAT 2011 Paper 1", title(activity));
    }
}
