/*
 * Checks that switching the body column off in the settings hides both its search field and its
 * cell in the first list row, leaves the manufacturer column on screen, and that a second switch
 * brings both back. A one-row database is written to external storage and opened through the menu
 * first, so the list has a row to inspect. toggleBodyColumn runs the settings screen as its own
 * activity and then hands a result back to the main one.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J5: a column switched off in the settings leaves the search fields and the list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void bodyColumnFollowsItsCheckBox() throws Exception {
        SMDCodeDroidActivity activity = Ui.start();
        // The row has six fields to match Ui.HEADER; without at least one row, bodyCell would find
        // no child 0.
        Ui.open(activity, Ui.writeCsv(new File(Environment.getExternalStorageDirectory(), "db"), "parts.csv", Ui.HEADER,
                "A7;BAV99;NXP;ser;SOT-23;Diode"));
        assertEquals(View.VISIBLE, bodyField(activity));
        assertEquals(View.VISIBLE, bodyCell(activity));

        toggleBodyColumn(activity);
        assertEquals(View.GONE, bodyField(activity));
        assertEquals(View.GONE, bodyCell(activity));
        // The manufacturer field must stay, so only the body column goes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manufacturer_txtV).getVisibility());

        toggleBodyColumn(activity);
        assertEquals(View.VISIBLE, bodyField(activity));
        assertEquals(View.VISIBLE, bodyCell(activity));
    }

    /** Menu Settings, a tap on the body box (third in the list), back. */
    private static void toggleBodyColumn(SMDCodeDroidActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.item2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Position 2 with id 2 is the third entry, the body box; no view is passed with the click.
        settings.getListView().performItemClick(null, 2, 2);
        settings.finish();
        // The same intent is handed back, so the main activity sees the reply to the request it
        // started, with no data.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // A condition that is already true still idles the main looper once, so posted redraws run
        // before the visibility checks.
        Ui.until(() -> true);
    }

    private static int bodyField(SMDCodeDroidActivity activity) {
        return activity.findViewById(R.id.body_txtV).getVisibility();
    }

    private static int bodyCell(SMDCodeDroidActivity activity) {
        // Looks inside the first row's view, so the list must already hold a laid-out row.
        return Ui.list(activity).getChildAt(0).findViewById(R.id.body_txtV).getVisibility();
    }
}
