/*
 * Taps a row in the main list and checks what reaches ItemsClickDialog, once per orientation.
 * Setup turns the manufacturer column off, writes a two-row CSV, and writes GIF files only for the
 * second row's Tsoklevka and Body values, then opens the CSV. tap() clicks row 1, checks the
 * highlight and the started intent, and each test builds the dialog from that intent. In portrait
 * the dialog draws both images; in landscape the viewer fragments show them and the dialog hides
 * its own.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J4: a tap on a row highlights it, loads its images and opens the details dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
    /**
     * Bytes written to each image file by gif().
     */
    private static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=", 0);
    private SMDCodeDroidActivity activity;
    private ListView list;

    @Before
    public void load() throws Exception {
        // столбец производителя выключен в настройках
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("manufacturer_column", false).commit();
        File dir = new File(Environment.getExternalStorageDirectory(), "db");
        // Only npn and SOT-23, the second row's values, get image files, so the first row has
        // none.
        Ui.writeCsv(dir, "parts.csv", Ui.HEADER, "A7;BAV99;NXP;ser;SOD-80;Diode", "1A;BC847;Philips;npn;SOT-23;NPN");
        gif(new File(dir, "Base/npn.gif"));
        gif(new File(dir, "Packages/SOT-23.gif"));
        activity = Ui.start();
        Ui.open(activity, new File(dir, "parts.csv"));
        list = Ui.list(activity);
    }

    @Test
    public void tapInPortraitOpensDialogWithFieldsAndImages() throws Exception {
        Intent intent = tap();
        // Portrait sends no visibility extras, so the dialog falls back to false and draws both
        // images.
        assertFalse(intent.hasExtra("tsoklevka_visible"));
        assertFalse(intent.hasExtra("body_visible"));

        ItemsClickDialog dialog = Robolectric.buildActivity(ItemsClickDialog.class, intent).setup().get();
        assertEquals("1A", ((TextView) dialog.findViewById(R.id.code_txtV)).getText().toString());
        assertEquals("BC847", ((TextView) dialog.findViewById(R.id.name_txtV)).getText().toString());
        assertEquals("NPN", ((TextView) dialog.findViewById(R.id.parameters_txtV)).getText().toString());
        // Hidden because load set manufacturer_column to false.
        assertEquals(View.GONE, dialog.findViewById(R.id.manufacturer_txtV).getVisibility());
        assertNotNull(bitmap((ImageView) dialog.findViewById(R.id.tsoklevka_img)));
        assertNotNull(bitmap((ImageView) dialog.findViewById(R.id.body_img)));
    }

    @Test
    @Config(qualifiers = "land")
    public void tapInLandscapeLoadsViewersAndDialogShowsNoImages() throws Exception {
        ImageView tsoklevka = viewer(R.id.tsoklevka);
        ImageView body = viewer(R.id.body);
        // первая строка показана сразу после загрузки, ее картинок нет
        assertNull(bitmap(tsoklevka));
        assertNull(bitmap(body));

        Intent intent = tap();
        // The tap fed the 1A row's paths to both viewers, so both now hold a bitmap.
        assertNotNull(bitmap(tsoklevka));
        assertNotNull(bitmap(body));
        assertTrue(intent.getBooleanExtra("tsoklevka_visible", false));
        assertTrue(intent.getBooleanExtra("body_visible", false));

        ItemsClickDialog dialog = Robolectric.buildActivity(ItemsClickDialog.class, intent).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.tsoklevka_img).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.body_img).getVisibility());
        // The Body text still shows even though its image is hidden.
        assertEquals("SOT-23", ((TextView) dialog.findViewById(R.id.body_txtV)).getText().toString());
    }

    /** Taps the second row: it is highlighted, and the started intent is returned. */
    private Intent tap() throws Exception {
        // Position 1 is the 1A row, and its view is the list's second child.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Ui.until(() -> true);
        // The tapped row turns 0xff3366cc while the other row stays opaque black.
        assertEquals(0xff3366cc, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals(0xff000000, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsClickDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals("1A", ((Items) intent.getSerializableExtra("items")).Code);
        // The column flag travels in the intent, so the dialog hides the same columns as the list.
        assertFalse(intent.getBooleanExtra("manufacturer_column", true));
        return intent;
    }

    private ImageView viewer(int id) {
        // фрагмент из разметки обернут в FrameLayout
        return (ImageView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(id).getView()).getChildAt(0);
    }

    private static Bitmap bitmap(ImageView image) {
        // setImageBitmap wraps even a null bitmap in a BitmapDrawable, so a viewer given a missing
        // file still casts here and returns null.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void gif(File file) throws Exception {
        // Creates Base or Packages first, since FileOutputStream does not create directories.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(GIF);
        out.close();
    }
}
