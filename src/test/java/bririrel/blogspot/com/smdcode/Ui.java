/*
 * Helpers shared by the tests. They start the main activity and write a semicolon-separated
 * database in windows-1251. They open that database through the Open menu as if a file dialog had
 * answered, and find the table fragment and its list. They also wait for background work. open
 * relies on until, because the load runs on another thread and its end only shows after the main
 * looper has been idled.
 */
package bririrel.blogspot.com.smdcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the tests share: a started main screen, a database written to disk and the wait for threads. */
class Ui {
    /**
     * Column titles in the order each row's fields follow; tests pass it as the first line of
     * every file.
     */
    static final String HEADER = "Код;Наименование;Производитель;Цоколевка;Корпус;Параметры";

    static SMDCodeDroidActivity start() {
        return Robolectric.buildActivity(SMDCodeDroidActivity.class).setup().get();
    }

    static File writeCsv(File dir, String name, String... lines) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Every line, the last one too, ends in CRLF, and the Cyrillic header is encoded as
        // windows-1251, one byte per letter.
        out.write((String.join("\r\n", lines) + "\r\n").getBytes("windows-1251"));
        out.close();
        return file;
    }

    /** Menu Open, as FileDialog's result comes back (request code 3), then the load's end. */
    static void open(SMDCodeDroidActivity activity, File file) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.item1);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // The chosen path travels under RESULT_PATH; the request code comes from the intent the
        // activity itself started.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getAbsolutePath()));
        MainTableFragment table = table(activity);
        // The fragment is fetched once before waiting; if loading never finishes, until throws.
        until(() -> table.isLoadFinished());
    }

    static MainTableFragment table(SMDCodeDroidActivity activity) {
        return (MainTableFragment) activity.getSupportFragmentManager().findFragmentById(R.id.items);
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView1);
    }

    /** Loader and search run on real threads: idle the main looper until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        // 2000 rounds with a 5 ms sleep each allow about ten seconds before giving up.
        for (int i = 0; i < 2000; i++) {
            // Runs everything posted to the main thread so far, including work handed back by the
            // loader and search threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }
}
