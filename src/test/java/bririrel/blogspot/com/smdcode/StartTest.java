/*
 * Verifies a fresh start of the main screen. Its views exist and the progress bar is hidden. The
 * remembered database path and list are wiped, and a file left in the app's external files folder
 * is removed. The options menu also has its four titled items. The leftover state is seeded before
 * Ui.start, because the activity clears it while starting. A second case starts with external
 * storage in an unknown state and only requires that the table fragment still appears.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** J1: the main screen, its menu, and what a start forgets. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsMainScreenAndForgetsLastSession() throws Exception {
        File extDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File old = new File(extDir, "old.txt");
        // An empty file is enough; the test only checks that it is gone after the start.
        old.createNewFile();
        // commit writes at once rather than in the background, so the values are in place before
        // the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lasdb", "/x/old.csv").putString("listdb", "[\"/x/old.csv\"]").commit();

        SMDCodeDroidActivity activity = Ui.start();

        assertNotNull(activity.findViewById(R.id.filter_txtV));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertNotNull(Ui.table(activity));
        assertNotNull(Ui.list(activity));
        assertNotNull(activity.findViewById(R.id.adView));
        assertNull(SettingsActivity.getStringValue(activity, "lasdb"));
        assertEquals(0, SettingsActivity.getStringListValue(activity, "listdb").size());
        assertFalse(old.exists());

        RoboMenu menu = new RoboMenu(activity);
        // Filling a RoboMenu through onCreatePanelMenu reads the menu the activity builds, without
        // opening it on screen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("Open", menu.findItem(R.id.item1).getTitle());
        assertEquals("Settings", menu.findItem(R.id.item2).getTitle());
        assertEquals("Help", menu.findItem(R.id.item3).getTitle());
        assertEquals("About", menu.findItem(R.id.item4).getTitle());
    }

    @Test
    public void startsWithoutExternalStorage() throws Exception {
        // Set before Ui.start so the activity sees storage as unavailable from its first step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertNotNull(Ui.table(Ui.start()));
    }
}
