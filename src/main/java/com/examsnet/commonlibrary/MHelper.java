/*
 * Static helpers for the app's activities: opening links and store pages, sharing, showing or
 * hiding the ad banner, loading a paper's JSON from assets, and hosting the test page in a
 * WebView. For a paper, CURRENT_TEST_NAME must be set before loadNewWebViewHere runs.
 * JSON_DATA_MAP must hold that paper's text by the time the page asks for it. The TestInterface
 * then serves that JSON, the marks and the saved answers to the page's script under the name
 * Android.
 */
package com.examsnet.commonlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MHelper {

    public static void startAnimations(Activity activity) {
        activity.findViewById(R.id.group_item_list)
                .startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
    }

    public static boolean checkFileNameIsURL(String name) {
        return name.matches("(market|https?)://.*");
    }

    public static void openUrlInChrome(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateActionCalled(Activity activity) {
        openUrlInChrome(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void shareActionCalled(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(intent);
    }

    // Reads assets/<fname>.json into JSON_DATA_MAP
    public static void loadJSONDataFromFile(String fname, Activity activity) {
        try (InputStream in = activity.getAssets().open(fname + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream and the > 0 test stops there; each chunk is copied
            // only up to n bytes, so stale buffer bytes never reach the output.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            KConstants.JSON_DATA_MAP.put(fname, out.toString("UTF-8"));
        } catch (IOException e) {
            // The put is skipped on any read error, so the map never holds a partly read paper;
            // the caller gets an unchecked error instead.
            throw new IllegalStateException("No paper data for " + fname, e);
        }
    }

    public static void loadNewWebViewHere(final Activity activity) {
        final WebView webView = activity.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface captures CURRENT_TEST_NAME now, so the page keeps serving that paper even
        // if the name changes later; each call registers a fresh interface under the same name.
        webView.addJavascriptInterface(new TestInterface(activity, KConstants.CURRENT_TEST_NAME), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl("file:///android_asset/test.html");
    }

    // What the test page calls as window.Android
    public static class TestInterface {

        private final SharedPreferences prefs;
        private final String testName;

        TestInterface(Context context, String testName) {
            this.prefs = context.getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
            this.testName = testName;
        }

        @JavascriptInterface
        public String getTestData() {
            return KConstants.JSON_DATA_MAP.get(testName);
        }

        @JavascriptInterface
        public double getPositive() {
            return KConstants.positive;
        }

        @JavascriptInterface
        public double getNegative() {
            return KConstants.negative;
        }

        @JavascriptInterface
        public String getSavedState() {
            // Keys join PREV_RESULT_KEY with the paper's name, so each paper has its own saved
            // state; a paper with nothing saved gives an empty string.
            return prefs.getString(KConstants.PREV_RESULT_KEY + testName, "");
        }

        @JavascriptInterface
        public void saveTestData(String state) {
            // apply updates memory at once and writes to disk in the background, so a following
            // getSavedState already sees the new value.
            prefs.edit().putString(KConstants.PREV_RESULT_KEY + testName, state).apply();
        }
    }

    public static void triggerEnableAds(Activity activity) {
        // Both flags must be set to show the banner, while triggerDisableAds hides it with no
        // condition.
        if (KConstants.showads && KConstants.enableAllAds) {
            activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
    }

    public static void triggerDisableAds(Activity activity) {
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
    }

    // Whole days from a "dd/MM/yyyy HH:mm:ss" date to now
    public static int dateDifference(String date) {
        try {
            Date then = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(date);
            // Truncating division gives whole days: 9 days 23 hours ago gives 9 and 10 days ago
            // gives 10. The date is read in the default time zone, and a future date gives zero or
            // a negative count.
            return (int) ((System.currentTimeMillis() - then.getTime()) / (24 * 60 * 60 * 1000L));
        } catch (ParseException e) {
            // An unparseable date counts as zero days.
            return 0;
        }
    }
}
