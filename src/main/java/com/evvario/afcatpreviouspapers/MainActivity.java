/*
 * Builds the main screen's list of past exam papers and links, and keeps the ad-free state in line
 * with Play purchases. onCreate fills the shared KConstants.GROUP_ITEMS once per process and
 * passes the app signature to native code. It then chooses the ad state from the
 * "IAP_SAVED_SETTING" preferences, asking IAPHelper for purchases when no flag is stored and a
 * network is up. IAPHelper answers through onSkuListResponse, onPurchaseCompleted and
 * onPurchasehistoryResponse, which check purchase signatures with the native key and write or
 * clear the preference flags. Tapping a paper runs validateBeforeProceed, then hides the list and
 * opens the test in a WebView. Pressing back saves the test through JavaScript and shows the list
 * again.
 */
package com.evvario.afcatpreviouspapers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import com.examsnet.commonlibrary.CustomAdapter;
import com.examsnet.commonlibrary.IAPHelper;
import com.examsnet.commonlibrary.IAPHelperListener;
import com.examsnet.commonlibrary.KConstants;
import com.examsnet.commonlibrary.KConstants.Group;
import com.examsnet.commonlibrary.KConstants.Topic;
import com.examsnet.commonlibrary.MHelper;
import com.examsnet.commonlibrary.Security;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements IAPHelperListener {

    /**
     * Assigned on every setupGroupList call; onBackPressed and the click handler toggle the views
     * around it by id rather than through this field.
     */
    public ExpandableListView groupListView;

    /**
     * Receives the hash code of the first signing certificate in onCreate; its answer is stored in
     * KConstants.myapp.
     */
    public native boolean boolmethod(int sign);

    /**
     * Called on each create; the string is turned into a char array and stored in
     * KConstants.packer.
     */
    public native String getPacker();

    /**
     * Supplies the key that Security.verifyPurchase checks each purchase's JSON and signature
     * against.
     */
    public native String getPBkey();

    static {
        // Runs once when the class is initialised, so the three native methods are bound before
        // onCreate first calls them; if the library cannot be loaded, class initialisation throws.
        System.loadLibrary("native-lib");
    }

    /**
     * Created lazily and only when a network is available, so it can still be null; every use
     * checks for null first, and onDestroy ends its connection.
     */
    public IAPHelper iapHelper;
    /**
     * Empty until onSkuListResponse replaces it with the map IAPHelper delivers; the no-ads menu
     * item launches billing only after it has been filled.
     */
    public HashMap<String,SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Passed to every IAPHelper that is created; only "nc_noads" changes the ad state in this
     * class.
     */
    public List<String> iapProductIds = Arrays.asList("nc_ring","nc_noads");
    /**
     * Assigned in onCreate and again in onCreateOptionsMenu; clearIapPrefs, saveIapPurchaseTime
     * and validateBeforeProceed all assume it is already set.
     */
    public SharedPreferences prefs;

    /**
     * Gates every Log.e call below; when it is false, none of the logging branches run.
     */
    public boolean debugLogging =false;
    public String TAG = MainActivity.class.getSimpleName();


    // Leaves an open test and returns to the list, saving the test data first
    @Override
    public void onBackPressed() {

        // GONE means a test is on screen, because the click handler hides frameLayout when it
        // opens one; otherwise the list is showing and back closes the activity.
        if (findViewById(R.id.frameLayout).getVisibility() == View.GONE) {

            WebView webView = findViewById(R.id.webview);
            // evaluateJavascript exists only from KitKat on; older versions run the same
            // saveTestData() call through a javascript: URL. In both cases the save is requested
            // before the WebView is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("saveTestData();", null);
            } else {
                webView.loadUrl("javascript:saveTestData();");
            }

            findViewById(R.id.frameLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.webview).setVisibility(View.GONE);
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.appTitle)).setText(R.string.app_name);

        } else {

            finish();

        }
    }

    @Override
    public void onCreate(Bundle  savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Both ad flags are set on every create, before the stored purchase state below decides
        // whether ads are turned off.
        KConstants.showads = true;
        KConstants.showInAds = true;

        KConstants.packer = getPacker().toCharArray();

        Context context = getApplicationContext();

        // Check the app signature through native code
        try {
            Signature[] sigs=null;
            // From API 28 the certificates come from SigningInfo; older versions read the
            // deprecated signatures field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    // use all APK content signers
                    sigs = signingInfo.getApkContentsSigners();
                } else {
                    // use the signing certificate history
                    sigs = signingInfo.getSigningCertificateHistory();
                }
            } else {
                sigs= context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // Only the first entry's hash code is passed to native code; if the package cannot be
            // found, the catch block sets myapp to false instead.
            int sig=sigs[0].hashCode();

            KConstants.myapp=boolmethod(sig * (1));

        } catch (PackageManager.NameNotFoundException e) {
            KConstants.myapp=false;
        }

        // GROUP_ITEMS is static and outlives a recreated activity in the same process, so this
        // check stops the groups from being added twice after a rotation.
        if(KConstants.GROUP_ITEMS.size() < 1){

            // These scoring values are set only together with the first fill of the list.
            KConstants.realscore = false;
            KConstants.positive=3.0;
            KConstants.negative=1.0;

            // A topic's second argument is either a file base name, loaded later by MHelper, or a
            // URL, which onChildClick opens in the browser instead.
            ArrayList<Topic> topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT 2011 Paper 1", "afcat_2011_p1", "", ""));
            topics.add( new Topic("AFCAT 2011 Paper 2", "afcat_2011_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2011 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT 2012 Paper 1", "afcat_2012_p1", "", ""));
            topics.add( new Topic("AFCAT 2012 Paper 2", "afcat_2012_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2012 Question Papers", topics));
            topics = new ArrayList<Topic>();


            topics.add( new Topic("AFCAT 2013 paper 1", "afcat_2013_p1", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2013 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT 2014 paper 1", "afcat_2014_p1", "", ""));
            topics.add( new Topic("AFCAT 2014 paper 2", "afcat_2014_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2014 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT 2015 Paper 1", "afcat_2015_p1", "", ""));
            topics.add( new Topic("AFCAT 2015 Paper 2", "afcat_2015_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2015 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT 2016 Paper 1", "afcat_2016_p1", "", ""));
            topics.add( new Topic("AFCAT 2016 Paper 2", "afcat_2016_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2016 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT  2017 Paper 1", "afcat_2017_p1", "", ""));
            topics.add( new Topic("AFCAT  2017 Paper 2", "afcat_2017_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2017 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT  2018 Paper 1", "afcat_2018_p1", "", ""));
            topics.add( new Topic("AFCAT  2018 Paper 2", "afcat_2018_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2018 Question Papers", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT  2019 Paper 1", "afcat_2019_p1", "", ""));
            topics.add( new Topic("AFCAT  2019 Paper 2", "afcat_2019_p2", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2019 Question Papers", topics));
            topics = new ArrayList<Topic>();


            topics.add( new Topic("AFCAT  2020 Paper 1", "afcat_2020_p1", "", ""));
            KConstants.GROUP_ITEMS.add(new Group("AFCAT 2020 Question Papers", topics));
            topics = new ArrayList<Topic>();

            // These market and web entries take the URL branch in onChildClick, so
            // validateBeforeProceed is never run for them.
            topics.add( new Topic("English Practice Tests","market://details?id=com.example.english","",""));
            topics.add( new Topic("NDA and NA Previous Papers","market://details?id=com.example.ndaprevpapers","",""));
            topics.add( new Topic("UPSC Civils  Previous Papers","market://details?id=com.example.upscpapers","",""));
            topics.add( new Topic("UPSC CDS Previous Papers","market://details?id=com.example.upsccdspapers","",""));

            topics.add( new Topic("Other free apps", "http://www.studyhub.example/apps", "", ""));

            KConstants.GROUP_ITEMS.add(new Group("Free apps", topics));
            topics = new ArrayList<Topic>();

            topics.add( new Topic("AFCAT Model Papers","https://www.studyhub.example/exams/afcat-exam-model-question-papers-online","",""));

            topics.add( new Topic("www.studyhub.example", "http://www.studyhub.example", "", ""));

            KConstants.GROUP_ITEMS.add(new Group("Our website", topics));

        }

        setSupportActionBar(findViewById(R.id.toolbar));

        // Read from resources on every create, while the list itself is only built once.
        KConstants.PREV_RESULT_KEY = getResources().getString(R.string.previous_result_key);

        prefs = getSharedPreferences("IAP_SAVED_SETTING", Context.MODE_PRIVATE);

        if(debugLogging)Log.e(TAG,"#### checkIAPValidityDuringLoad");
        // Check  lockpurchase
        if(prefs.getBoolean("IAP_LOCK_PURCHASE",false)){

            if(debugLogging)Log.e(TAG,"#### checkIAPValidityDuringLoad Item Already Locked.");
            setBottomMargin(0);
            disableAds();

        }else if(!prefs.getBoolean("KIAP_KYE",false)){

            if(debugLogging)Log.e(TAG,"#### checkIAPValidityDuringLoad KIAP KEY NOT Found In Shared Pref.");
            // Without a network no helper is created, and ads stay on until a later tap or menu
            // action can query purchases.
            if(isNetworkAvailable(this)){

                if(debugLogging)Log.e(TAG,"#### checkIAPValidityDuringLoad KIAP KEY NOT Found In Shared Pref. and NETWOKR Available");
                iapHelper = new IAPHelper(this, this, iapProductIds);
                iapHelper.getPurchasedItems();

            }
            // Ads are enabled here whether or not the query was started; disableAds runs later
            // only if the history callback returns a verified "nc_noads" purchase.
            enableAds();

        }else{

            if(debugLogging)Log.e(TAG,"#### checkIAPValidityDuringLoad KIAP KEY Found In Shared Pref.");
            // The stored flag is trusted here without a network query; validateBeforeProceed
            // checks it again when a paper is tapped.
            disableAds();

        }

        // The list fades in only on a fresh start; it is set up on every create, restored ones too.
        if (savedInstanceState == null) {

            MHelper.startAnimations(MainActivity.this);

        }
        // An empty array means no group starts expanded.
        setupGroupList(MainActivity.this, new int[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        prefs = getSharedPreferences("IAP_SAVED_SETTING", Context.MODE_PRIVATE);

        if(debugLogging)Log.e(TAG,"Shared KIAP KEY status "+prefs.getBoolean("KIAP_KYE",false));
        // The framework builds the options menu once unless it is invalidated, so a purchase made
        // during this session leaves the item visible until the menu is rebuilt.
        if(prefs.getBoolean("KIAP_KYE",false)){
            menu.findItem(R.id.no_ads).setVisible(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_item_rate) {

            MHelper.rateActionCalled(MainActivity.this);

        } else if (id == R.id.menu_item_share) {

            MHelper.shareActionCalled(MainActivity.this);

        }else if(id == R.id.no_ads){


            // The first tap, with no helper, only connects and asks for purchases; the billing
            // flow starts on a later tap, once onSkuListResponse has filled skuDetailsMap.
            if(isNetworkAvailable(this)){

                if(iapHelper == null) {
                    iapHelper = new IAPHelper(this, this, iapProductIds);
                    iapHelper.getPurchasedItems();
                }else{

                    if(!skuDetailsMap.isEmpty()){

                        iapHelper.launchBillingFLow(skuDetailsMap.get("nc_noads"));

                    }

                }

            }else{

                Toast.makeText(getApplicationContext(),"Network Not Available",Toast.LENGTH_SHORT).show();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears the static reference to a row view so that it does not keep this destroyed
        // activity's views alive.
        KConstants.currentSelectedView = null;

        if(iapHelper!=null){
            iapHelper.endConnection();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSkuListResponse(HashMap<String,SkuDetails> skuDetailsMap){

        // The whole map is replaced, not merged, so it holds only the SKUs from the latest
        // response.
        this.skuDetailsMap = skuDetailsMap;

    }

    @Override
    public void onPurchaseCompleted(Purchase purchase){

        // Nothing changes unless the signature over the original JSON checks out against the
        // native key; a failed check only shows a toast.
        if(Security.verifyPurchase(getPBkey(),purchase.getOriginalJson(),purchase.getSignature())){

            Toast.makeText(getApplicationContext(),"Purchase Successful",Toast.LENGTH_SHORT).show();
            if(debugLogging)Log.e(TAG,"#### updatePurchase "+purchase);
            // A state of 1 is the value the history handler logs as PURCHASED; any other SKU or
            // state turns ads back on and clears the stored flags.
            if(purchase.getSku().equalsIgnoreCase("nc_noads") && purchase.getPurchaseState() == 1){

                // The time is written only if KIAP_KYE is not already set, so the first recorded
                // purchase date is kept.
                saveIapPurchaseTime(purchase.getPurchaseTime());
                disableAds();

            }else{

                enableAds();
                clearIapPrefs();

            }

        }else {
            Toast.makeText(getApplicationContext(), "Purchase verification failed", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPurchasehistoryResponse(List<Purchase> purchaseHistory){

        if(debugLogging)Log.e(TAG,"#### OnPurchaseHistoryResponse="+purchaseHistory);

        // A null history leaves the ad state and preferences untouched, while an empty list turns
        // ads on and clears the flags.
        if(purchaseHistory != null){

            if(purchaseHistory.size()>0){

                if(debugLogging)Log.e(TAG,"#### OnPurchaseHistoryResponse="+purchaseHistory);
                for(Purchase purchase:purchaseHistory){

                    String itemSKu = purchase.getSku();
                    if(debugLogging)Log.e(TAG,"#### OnPurchaseHistoryResponse purchase Status = "+purchase);
                    // The signature check comes last, so the native key is fetched only for
                    // "nc_noads" entries in state 1.
                    if(itemSKu.equalsIgnoreCase("nc_noads") && purchase.getPurchaseState() == 1
                            && Security.verifyPurchase(getPBkey(),purchase.getOriginalJson(),purchase.getSignature())){

                        if(debugLogging)Log.e(TAG,"#### OnPurchaseHistoryResponse purchase Status = PURCHASED");
                        saveIapPurchaseTime(purchase.getPurchaseTime());
                        disableAds();

                    }else{

                        if(debugLogging)Log.e(TAG,"#### OnPurchaseHistoryResponse purchase Status = NOT PURCHASED");
                        enableAds();
                        clearIapPrefs();

                    }

                }

            }else{

                // no active purchases for you.
                enableAds();
                clearIapPrefs();

            }

        }

    }

    /**
     * Static entry point used by the offline dialog's OK button to turn ads on for this instance.
     */
    public static void enableAdsFor(MainActivity instance){
        instance.enableAds();
    }

    /**
     * Removes keys only when KIAP_KYE is set; for example, IAP_LOCK_PURCHASE stored on its own is
     * left in place. commit() writes synchronously before returning.
     */
    public final void clearIapPrefs(){

        if(prefs.getBoolean("KIAP_KYE",false)){
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("KIAP_KYE");
            editor.remove("KIAP_DATE");
            editor.remove("IAP_LOCK_PURCHASE");
            editor.commit();
        }

    }

    /**
     * Stores the flag and the purchase time as text in the "dd/MM/yyyy HH:mm:ss" pattern in the
     * device time zone; validateBeforeProceed later reads this text back through
     * MHelper.dateDifference.
     */
    public final void saveIapPurchaseTime(long purchaseTimeStamp){

        if(!prefs.getBoolean("KIAP_KYE",false)){

            if(debugLogging)Log.e(TAG,"#### updateIAPKeyInPrefs purchase time = "+purchaseTimeStamp);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("KIAP_KYE",true);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            editor.putString("KIAP_DATE", simpleDateFormat.format(new Date(purchaseTimeStamp)));
            editor.commit();

        }

    }

    public final void disableAds(){

        if(debugLogging)Log.e(TAG, "#### disableAds Called. ");
        KConstants.enableAllAds = false;
        // Sets the static flag before notifying MHelper, then removes the space reserved for ads
        // below the list.
        MHelper.triggerDisableAds(MainActivity.this);

        setBottomMargin(0);

    }

    public final void enableAds(){

        if(debugLogging)Log.e(TAG, "#### enableAds Called. ");
        KConstants.enableAllAds = true;
        // Reserves 50 dp below the list before asking MHelper to show ads.
        setBottomMargin(50);
        MHelper.triggerEnableAds(MainActivity.this);

    }

    //Restore Purchases for KIAP as well as IAP locked items
    public boolean validateBeforeProceed(){

        if(debugLogging)Log.e(TAG,"#### validateBeforeProceed .");

        // A locked purchase always lets the test open with ads off and never queries Play again.
        if(prefs.getBoolean("IAP_LOCK_PURCHASE",false)){

            if(debugLogging)Log.e(TAG,"#### validateBeforeProceed LOCKED Purchase.");
            setBottomMargin(0);
            disableAds();
            return true;

        }

        if(prefs.getBoolean("KIAP_KYE",false)){

            if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY found in Shared Pref");

            // A missing date defaults to an empty string, and the day count comes from MHelper.
            int days = MHelper.dateDifference(prefs.getString("KIAP_DATE",""));

            // Under 10 days the purchases are queried again, so the history callback can confirm
            // or clear the flag. At 10 or more days the lock is written: for example, at 12 days
            // IAP_LOCK_PURCHASE becomes true, and from the next tap on the branch above returns
            // true with no query.
            if( days < 10){

                if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY found in Shared Pref and Date < 10 days");

                if(isNetworkAvailable(this)){

                    if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY found in Shared Pref and Date < 10 days && NETWORK Available");
                    if(iapHelper == null) {
                        iapHelper = new IAPHelper(this, this, iapProductIds);
                        iapHelper.getPurchasedItems();
                    }else{
                        iapHelper.getPurchasedItems();
                    }

                }else{
                    if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY found in Shared Pref and Date < 10 days && NETWORK NOT available");
                }


            }else{

                if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY Found && purchase date >10 days");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("IAP_LOCK_PURCHASE",true);
                editor.commit();

            }

            // With a stored flag, the test opens even when offline or while the query is still
            // running.
            return true;

        }else if(isNetworkAvailable(this)){

            // With no flag and a network, ads are shown and the test opens. With no flag and no
            // network, false is returned and the click handler shows the offline dialog.
            if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY NOT Found and Newtwork Available");
            enableAds();
            return true;

        }else{

            if(debugLogging)Log.e(TAG,"#### validateBeforeProceed KIAP KEY NOT Found and Newtwork NOT Available");
            return false;

        }

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable here.
     */
    public final boolean isNetworkAvailable(AppCompatActivity context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Views are looked up on host, but validateBeforeProceed, the debug logs and the dialog's
     * enableAdsFor work on this MainActivity.
     */
    public void setupGroupList(final AppCompatActivity host, int[] groupsToExpand){

        groupListView = host.findViewById(R.id.group_item_list);
        // The adapter and the click handler both index the same static GROUP_ITEMS, so group and
        // child positions map straight onto its entries.
        groupListView.setAdapter(new CustomAdapter(host, KConstants.GROUP_ITEMS));

        groupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View selectedChildView, int groupPosition, int childPosition, long l) {

                Topic topic = KConstants.GROUP_ITEMS.get(groupPosition).topics.get(childPosition);
                KConstants.currentSelectedView = selectedChildView;

                // The name is stored before branching, so both the URL case and the file case see
                // the same current test.
                KConstants.CURRENT_TEST_NAME = topic.fname;
                if(MHelper.checkFileNameIsURL(KConstants.CURRENT_TEST_NAME)){

                    MHelper.openUrlInChrome(host, topic.fname);

                }else{

                    if(validateBeforeProceed()){

                        if(debugLogging)Log.e(TAG,"#### Validation Before Proceed on CLick is success");
                        // The progress bar is shown and the list hidden; onBackPressed reverses
                        // these same views.
                        host.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                        host.findViewById(R.id.frameLayout).setVisibility(View.GONE);
                        TextView appTitle = host.findViewById(R.id.appTitle);
                        appTitle.setText(topic.title);

                        // area to check if the file is already loaded into memory
                        if (KConstants.JSON_DATA_MAP.get(topic.fname) == null){

                            // A file is read only when JSON_DATA_MAP has no entry for it, so
                            // papers already opened are reused from memory.
                            MHelper.loadJSONDataFromFile(topic.fname, host);

                        }

                        MHelper.loadNewWebViewHere(host);

                    }else{

                        if(debugLogging)Log.e(TAG,"#### Validation Before Proceed on CLick is Failed.showing Alert.");
                        AlertDialog.Builder builder =new AlertDialog.Builder(host,R.style.AlertDialogTheme);
                        builder.setTitle(R.string.alert_offline_support);
                        builder.setMessage(R.string.alert_offline_support_msg);
                        builder.setPositiveButton(R.string.ok_title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Confirming the offline dialog turns ads on but does not open the
                                // test.
                                enableAdsFor(MainActivity.this);
                                dialogInterface.dismiss();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }


                }

                // Returning true marks every child click as handled.
                return true;
            }
        });

        // Each index is expanded as given, so the caller must pass valid group positions.
        if(groupsToExpand != null && groupsToExpand.length > 0) {
            for (int i : groupsToExpand) {
                groupListView.expandGroup(i);
            }
        }

    }

    // Sets the bottom margin of the list layout, given in dp
    public void setBottomMargin(int desiredHeightInDp){

        // The dp value is scaled by screen density and truncated: 50 dp at density 2.0 gives 100
        // px, and at 2.625 gives (int)131.25 = 131 px.
        View listlayout = findViewById(R.id.listlayout);

        // The cast requires the parent layout to give listlayout margin-type params; any other
        // type throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listlayout.getLayoutParams();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int desiredHeightInPixels = (int)(desiredHeightInDp * displayMetrics.density);

        layoutParams.bottomMargin=desiredHeightInPixels;
        listlayout.setLayoutParams(layoutParams);

    }


}
