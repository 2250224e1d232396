/*
 * Starts the main screen under Robolectric, optionally opens the CSV named by the csv system
 * property, and prints the filter line and each loaded row with its fields joined by bars. It then
 * renders the whole window into a PNG. It is a test in form only: it asserts nothing, and its
 * output goes to standard out and target/screen.png.
 */
package bririrel.blogspot.com.smdcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part in starting the app (not a test; surefire's default run skips it):
 * mvn -B test -Dtest=Start [-Dcsv=PATH]. Prints the title line and the rows, writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        SMDCodeDroidActivity activity = Ui.start();
        String csv = System.getProperty("csv");
        // An empty -Dcsv= counts as absent, so the screen is shown with no database.
        if (csv != null && !csv.isEmpty())
            Ui.open(activity, new File(csv));

        System.out.println(((TextView) activity.findViewById(R.id.filter_txtV)).getText());
        ListView list = Ui.list(activity);
        // The adapter is checked for null on every pass, so with no database loaded the loop
        // prints no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Items row = (Items) list.getAdapter().getItem(i);
            System.out.println(String.join(" | ", row.Code, row.Name, row.Manufacturer, row.Tsoklevka, row.Body, row.Parameters));
        }

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode is what makes this draw produce real pixels; the bitmap takes the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist or
        // the stream throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screen.png");
    }
}
