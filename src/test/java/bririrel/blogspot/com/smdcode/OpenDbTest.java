/*
 * Covers opening a CSV database end to end and the rules around it. The path runs from the menu to
 * FileDialog, back to the activity as a result, then through a background load into
 * MainTableFragment. Tests check the header hints, the status line, the recent-file list in
 * settings, rotation, backgrounding, unreadable files and folder navigation. Files are written
 * under external storage with Ui.writeCsv and opened through the real dialog or through Ui.open.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** J2: Open through FileDialog into the table, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class OpenDbTest {
    /**
     * All files go under the external storage root, where FileDialog starts when START_PATH is
     * absent.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Test
    public void openThroughMenuAndFileDialogFillsTable() throws Exception {
        // Rows include a full one, a code-only one, one with empty fields, one with seven fields
        // and one with five; only four reach the table, and the code-only row gets empty strings
        // for missing fields.
        Ui.writeCsv(new File(root, "db"), "parts.csv", Ui.HEADER,
                "A7;BAV99;NXP;ser;SOT-23;Двойной диод", "1A", "1B;BC846B;;", "1;2;3;4;5;6;7", "W1;BZX84C;Diotec;zen;SOT-23");
        SMDCodeDroidActivity activity = Ui.start();

        shadowOf(activity).clickMenuItem(R.id.item1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(".csv", intent.getStringExtra("FORMAT_FILTER"));
        assertEquals(SelectionMode.MODE_OPEN, intent.getIntExtra("SELECTION_MODE", -1));
        // No database has been opened yet, so the dialog gets no START_PATH.
        assertNull(intent.getStringExtra("START_PATH"));

        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        // click finds rows by label: db/ descends into the folder and parts.csv returns its path.
        click(dialog, "db/");
        click(dialog, "parts.csv");
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Robolectric does not deliver the result on its own, so it is passed to the activity by
        // hand, which starts the load.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        // пока идет загрузка, Open, Settings и Help недоступны
        RoboMenu menu = new RoboMenu(activity);
        // The RoboMenu isn't attached to the activity, so it is created and prepared by hand, and
        // prepared again after loading to read the new state.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.item1).isEnabled());
        assertFalse(menu.findItem(R.id.item3).isEnabled());

        final MainTableFragment table = Ui.table(activity);
        Ui.until(() -> table.isLoadFinished());
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.item2).isEnabled());

        ListView list = Ui.list(activity);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Двойной диод", ((Items) list.getAdapter().getItem(0)).Parameters);
        assertEquals("", ((Items) list.getAdapter().getItem(1)).Name);
        assertEquals("W1", ((Items) list.getAdapter().getItem(3)).Code);
        // Search hints come from the header row, whose first and last fields give Код and
        // Параметры.
        assertEquals("Код", ((EditText) activity.findViewById(R.id.code_eTxt)).getHint());
        assertEquals("Параметры", ((EditText) activity.findViewById(R.id.parameters_txtV)).getHint());
        // The status line is the parent folder name plus the row count: db and 4 give "db. Rows:
        // 4".
        assertEquals("db. Rows: 4", ((TextView) activity.findViewById(R.id.filter_txtV)).getText().toString());
        String path = new File(root, "db/parts.csv").getAbsolutePath();
        // lasdb holds the last opened path, and listdb holds the recent list stored as JSON.
        assertEquals(path, SettingsActivity.getStringValue(activity, "lasdb"));
        assertEquals(Arrays.asList(path), SettingsActivity.getStringListValue(activity, "listdb"));

        // прогресс загрузки в заголовке
        activity.handleMessage(Message.obtain(null, 1, 100, 2048));
        // A message with what 1, arg1 100 and arg2 2048 is shown as 100 of 2048 bytes loaded.
        assertEquals("db. Loading 100 from 2048 B", ((TextView) activity.findViewById(R.id.filter_txtV)).getText().toString());

        // второй файл заменяет таблицу, следующий Open начинает с его папки
        Ui.open(activity, Ui.writeCsv(new File(root, "db2"), "other.csv", Ui.HEADER, "X1"));
        // The new file replaces the old rows instead of adding to them.
        assertEquals(1, Ui.list(activity).getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.item1);
        assertEquals(new File(root, "db2").getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("START_PATH"));

        // первая строка не из шести полей: таблица без подсказок
        Ui.open(activity, Ui.writeCsv(new File(root, "db3"), "short.csv", "Код;Имя", "Z9"));
        // Without hints, the row Z9 still loads and is counted.
        assertEquals("db3. Rows: 1", ((TextView) activity.findViewById(R.id.filter_txtV)).getText().toString());
    }

    @Test
    public void turningTheScreenKeepsTheTable() throws Exception {
        // One controller is kept so that recreate can simulate the screen turning.
        ActivityController<SMDCodeDroidActivity> controller = Robolectric.buildActivity(SMDCodeDroidActivity.class).setup();
        Ui.open(controller.get(), Ui.writeCsv(new File(root, "db"), "parts.csv", Ui.HEADER, "A7", "1A"));
        // "+land" adds the landscape qualifier to the current configuration before the activity is
        // recreated.
        RuntimeEnvironment.setQualifiers("+land");
        final SMDCodeDroidActivity activity = controller.recreate().get();
        // The table is refilled asynchronously after recreation, so the test waits for an adapter.
        Ui.until(() -> Ui.list(activity).getAdapter() != null);
        assertEquals(2, Ui.list(activity).getAdapter().getCount());
        assertEquals("db. Rows: 2", ((TextView) activity.findViewById(R.id.filter_txtV)).getText().toString());
        // The progress bar is hidden again, so no load is left shown as running.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void leavingTheAppDuringLoadStillFillsTable() throws Exception {
        // Index 0 is the header, so 200000 data rows follow and the final count must match all of
        // them.
        String[] lines = new String[200001];
        lines[0] = Ui.HEADER;
        for (int i = 1; i < lines.length; i++)
            lines[i] = "C" + i + ";BC846;NXP;npn;SOT-23;NPN";
        File file = Ui.writeCsv(new File(root, "big"), "big.csv", lines);
        ActivityController<SMDCodeDroidActivity> controller = Robolectric.buildActivity(SMDCodeDroidActivity.class).setup();
        final SMDCodeDroidActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.item1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", file.getAbsolutePath()));
        // Home во время загрузки, затем возврат
        controller.pause().stop();
        // Runs queued main-thread work while the activity is stopped, so anything the load posts
        // in that state is handled then.
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        Ui.until(() -> Ui.list(activity).getAdapter() != null);
        assertEquals(200000, Ui.list(activity).getAdapter().getCount());
    }

    @Test
    public void unreadableFileShowsErrorToast() throws Exception {
        SMDCodeDroidActivity activity = Ui.start();
        Ui.open(activity, new File(root, "missing/none.csv"));
        assertEquals(activity.getString(R.string.errorload), ShadowToast.getTextOfLatestToast());
        // No adapter is set when the load fails.
        assertNull(Ui.list(activity).getAdapter());
        // после ошибки набор в поле поиска ничего не ищет
        ((EditText) activity.findViewById(R.id.code_eTxt)).append("1");
        // The progress bar stays hidden, so typing after the failure started no search.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void recentListKeepsFiveWithoutRepeats() throws Exception {
        SMDCodeDroidActivity activity = Ui.start();
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < 6; i++)
            paths.add(Ui.writeCsv(new File(root, "r" + i), "a.csv", Ui.HEADER, "C" + i).getAbsolutePath());
        for (String path : paths)
            Ui.open(activity, new File(path));
        Ui.open(activity, new File(paths.get(3)));
        assertEquals(paths.subList(1, 6), SettingsActivity.getStringListValue(activity, "listdb"));
    }

    @Test
    public void fileDialogFiltersAndMovesBetweenFolders() throws Exception {
        // top holds sub/inner.csv, a.csv and b.txt, and the .csv filter must hide b.txt.
        File dir = new File(root, "top");
        Ui.writeCsv(new File(dir, "sub"), "inner.csv", "x");
        Ui.writeCsv(dir, "a.csv", "x");
        Ui.writeCsv(dir, "b.txt", "x");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class)
                .putExtra("FORMAT_FILTER", ".csv").putExtra("START_PATH", dir.getAbsolutePath());
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();

        // Folders come before files, and "../" is present because top has a parent.
        assertEquals(Arrays.asList("../", "sub/", "a.csv"), names(dialog));
        click(dialog, "sub/");
        assertEquals(Arrays.asList("../", "inner.csv"), names(dialog));
        // "../" returns to top and rebuilds the same listing.
        click(dialog, "../");
        assertEquals(Arrays.asList("../", "sub/", "a.csv"), names(dialog));

        // Back without a choice must cancel and return no result intent.
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertNull(shadowOf(dialog).getResultIntent());
    }

    /**
     * Reads the labels back from the adapter in row order, which is also the order of FileDialog's
     * files.
     */
    private static ArrayList<String> names(FileDialog dialog) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < dialog.getListAdapter().getCount(); i++)
            names.add((String) dialog.getListAdapter().getItem(i));
        return names;
    }

    private static void click(FileDialog dialog, String name) {
        int position = names(dialog).indexOf(name);
        // The View argument is null because FileDialog reads only the position.
        dialog.getListView().performItemClick(null, position, position);
    }
}
