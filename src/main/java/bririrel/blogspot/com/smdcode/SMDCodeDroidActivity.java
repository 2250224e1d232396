/*
 * Runs the main screen. A table fragment with id items shows a CSV database, a title text view
 * reports load progress and row counts, and the options menu opens a file dialog and the settings,
 * help and about screens. Each creation wipes the remembered database keys and the app's external
 * files directory. Progress messages arrive on mHandler, which calls back into handleMessage, and
 * other code reaches it through getHandler. The billing processor is created in onCreate, and its
 * callbacks set purchased, which decides whether the ad view is removed or loaded and whether
 * lifecycle calls are forwarded to it.
 */
package bririrel.blogspot.com.smdcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class SMDCodeDroidActivity extends SherlockFragmentActivity implements Handler.Callback, BillingProcessor.IBillingHandler {
    private AdView adView;
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    private BillingProcessor bp;

    /**
     * Built with this activity as its callback, so each message it receives goes first to
     * handleMessage, on the thread that constructed the activity.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Request code for the file dialog; onActivityResult matches it to take the chosen path.
     */
    private int OPENDB = 3;
    /**
     * Request code for the settings screen; any return with it refreshes the table's visibility
     * state.
     */
    private static final int SETTINGS = 2;
    private ProgressBar progressbar;
    private TextView title_txt;
    /**
     * Stays false until a billing callback reports CLOSE_BANNERS as bought, so until then the ad
     * view gets its pause, resume and destroy calls.
     */
    private boolean purchased = false;
    private boolean readyToPurchase = false;

    public boolean isPurchased(){
        return purchased;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        title_txt = (TextView) findViewById(R.id.filter_txtV);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().commit();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // These keys are removed on every creation, including recreation after a configuration
        // change, so the last database and the recent list only cover databases opened since then.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("lasdb");
        editor.remove("listdb");
        editor.commit();

        // This activity is the billing handler, so onBillingInitialized, onPurchaseHistoryRestored
        // or onBillingError later decide whether ads are shown.
        bp = new BillingProcessor(this, LICENSE_KEY, this);

        adView = (AdView) findViewById(R.id.adView);

        // clear the app's external files directory on start, if external storage is available
        File extDir = this.getExternalFilesDir(null);
        if (extDir != null)
            DeleteRecursive(extDir);

    }

    /**
     * Deletes depth first, children before their parent, because File.delete fails on a directory
     * that still has entries; the directory passed in is deleted too, not only its contents.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    public void EnableProgressBar(boolean on){
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift the other views.
        if(on)
            progressbar.setVisibility(View.VISIBLE);
        else
            progressbar.setVisibility(View.INVISIBLE);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Hands the handler to the framework across a configuration change, where
     * getLastCustomNonConfigurationInstance would return it; the field initializer still creates a
     * fresh handler for each new instance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mHandler;
    }

    // <editor-fold defaultstate="collapsed" desc="Handler">
    @Override
    public boolean handleMessage(Message msg) {
        // For MESSAGE_PROGRESS, arg1 is bytes loaded and arg2 is the total. With directory "db",
        // arg1 100 and arg2 2048, the title reads "db. <loading> 100 <from> 2048 B". Returning
        // false lets the Handler's own handleMessage run as well.
        switch (msg.what){
            case ItemsLoader.MESSAGE_PROGRESS:
                MainTableFragment fragment = (MainTableFragment) getSupportFragmentManager().findFragmentById(R.id.items);
                // When the fragment is not found the message is dropped and the title stays as it
                // was.
                if (fragment != null) {
                    File f = new File(fragment.getDBpath());
                    // Only the name of the folder holding the database file is shown, not the file
                    // name.
                    File dp = new File(f.getParent());
                    StringBuilder b = new StringBuilder(dp.getName());
                    b.append(". ").append(getString(R.string.loading)).append(' ');
                    b.append(String.valueOf(msg.arg1)).append(' ').append(getString(R.string.from));
                    b.append(' ').append(String.valueOf(msg.arg2)).append(' ').append("B");

                    title_txt.setText(b.toString());
                }
                break;

            default:
                break;
        }
        return false;
    }

    // </editor-fold>

    public void setCompliteTitle(int objcount) {
        // Unlike handleMessage this does not check for a missing fragment, so it must only run
        // once the table fragment exists. For a database at /sdcard/parts/list.csv and objcount
        // 250, the title reads "parts. <rows>: 250".
        MainTableFragment fragment = (MainTableFragment) getSupportFragmentManager().findFragmentById(R.id.items);
        File f= new File(fragment.getDBpath());
        String dbpath = f.getParent();
        File dp = new File(dbpath);
        String dir = dp.getName();
        String rows = getString(R.string.rows);
        title_txt.setText(dir + ". " + rows + ": " + objcount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.smdcodedroid_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handleActivityResult returns true when the result belongs to the billing flow; only
        // results it does not claim reach the request codes below.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {

            // A null intent or a result other than RESULT_OK leaves the table and the stored paths
            // untouched; RESULT_PATH carries the full path of the picked file.
            if (data != null && requestCode == OPENDB && resultCode == RESULT_OK) {

                String newdbopen = data.getStringExtra("RESULT_PATH");
                MainTableFragment tablefragment = (MainTableFragment) getSupportFragmentManager().findFragmentById(R.id.items);
                tablefragment.openDb(newdbopen);

                //сохраняем последнюю базу
                SettingsActivity.putStringValue(this, "lasdb", newdbopen);

                //список последних открытых баз
                ArrayList<String> arr = SettingsActivity.getStringListValue(this, "listdb");
                // A path already in the list is neither added again nor moved, so the list grows
                // by at most one per call and the oldest entry at index 0 is dropped once it
                // reaches six. Example: five stored paths plus a new one give six, and remove(0)
                // brings it back to five.
                if(!arr.contains(newdbopen))
                    arr.add(newdbopen);

                if (arr.size() > 5) {
                    arr.remove(0);
                }
                SettingsActivity.putStringListValue(this, "listdb", arr);
            }

            // Runs for any result code and even without data, so the fragment reapplies its
            // visibility settings each time the settings screen returns.
            if (requestCode == SETTINGS) {
                MainTableFragment tablefragment = (MainTableFragment) getSupportFragmentManager().findFragmentById(R.id.items);
                tablefragment.setVisiblesState();
                tablefragment.setAdapterVisiblesState();

            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MainTableFragment fragment = (MainTableFragment) getSupportFragmentManager().findFragmentById(R.id.items);

        // The entries that open a file, settings and help (item1 to item3) stay disabled until the
        // fragment reports its load finished; item4 is left as the menu defines it.
        if (!fragment.isLoadFinished()) {
            menu.findItem(R.id.item1).setEnabled(false);
            menu.findItem(R.id.item2).setEnabled(false);
            menu.findItem(R.id.item3).setEnabled(false);
        } else {
            menu.findItem(R.id.item1).setEnabled(true);
            menu.findItem(R.id.item2).setEnabled(true);
            menu.findItem(R.id.item3).setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item1:
                Intent intent = new Intent(this, FileDialog.class);

                // The dialog lists only .csv files and is opened for picking an existing file.
                intent.putExtra("FORMAT_FILTER", ".csv");
                intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);

                // Because onCreate removes lasdb, a start folder is passed only after a database
                // was opened during this run, and only while that file still exists.
                String lastdb = SettingsActivity.getStringValue(this, "lasdb");
                if (lastdb != null) {
                    File lastdbfile = new File(lastdb);
                    if(lastdbfile.exists())
                        intent.putExtra("START_PATH", lastdbfile.getParent());
                }

                startActivityForResult(intent, OPENDB);
                return false;

            case R.id.item2:
                // Started for a result so onActivityResult can refresh the table when settings
                // closes.
                intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, SETTINGS);

                return false;

            case R.id.item3:
                //Help открываем как отдельную активность
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);

                return false;

            case R.id.item4:
                // Like help, about returns nothing this activity needs, so it is started without a
                // request code.
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);

                return false;

            default:
                return false;
        }
    }

    @Override
    public void onPause() {
        // Once purchased, the ad view has been taken out of its layout and no ad was requested, so
        // lifecycle calls are forwarded only while not purchased.
        if (!purchased)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The ad view resumes only after the activity has, mirroring onPause, which pauses it
        // before the activity.
        super.onResume();
        if (!purchased)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        if (!purchased)
            adView.destroy();

        // release lets go of the billing processor before the activity is destroyed; bp is null
        // only if onCreate did not get that far.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Rechecks whether CLOSE_BANNERS is owned. If so, the ad view is removed from
        // adViewLayout; otherwise a request marking the emulator and one device as test devices is
        // built and loaded. onBillingError and onBillingInitialized repeat the same steps.
        purchased = bp.isPurchased(SettingsActivity.CLOSE_BANNERS);

        if (adView != null) {
            if (purchased) {
                LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);
                adViewLayout.removeView(adView);
            } else {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Even after a billing error the processor's stored purchase state is read, so ads follow
        // the last known result.
        purchased = bp.isPurchased(SettingsActivity.CLOSE_BANNERS);

        if (adView != null) {
            if (purchased) {
                LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);
                adViewLayout.removeView(adView);
            } else {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onBillingInitialized() {
        // Set once the processor is ready, and the same purchase check as in
        // onPurchaseHistoryRestored then decides the ads straight away.
        readyToPurchase = true;
        purchased = bp.isPurchased(SettingsActivity.CLOSE_BANNERS);

        if (adView != null) {
            if (purchased) {
                LinearLayout adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);
                adViewLayout.removeView(adView);
            } else {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();

                adView.loadAd(adRequest);
            }
        }
    }
}
