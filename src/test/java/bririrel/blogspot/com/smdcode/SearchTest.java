/*
 * Checks incremental search on a loaded five-row table. Each test types with type(), which appends
 * text and waits until the progress bar is hidden again, then reads the list's selected position.
 * The codes 1AB, 1A and 1B separate prefix matches from exact ones, and the name and body fields
 * test the other columns.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J3: search fields move the list to the matching row. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SMDCodeDroidActivity activity;
    private EditText code;

    @Before
    public void load() throws Exception {
        activity = Ui.start();
        // Row positions: 0 A7, 1 1AB, 2 1A, 3 1B, 4 W1; every selection assertion refers to these.
        Ui.open(activity, Ui.writeCsv(new File(Environment.getExternalStorageDirectory(), "db"), "parts.csv", Ui.HEADER,
                "A7;BAV99;NXP;ser;SOT-23;Diode",
                "1AB;BC846A;Philips;npn;SOT-23;NPN",
                "1A;BC847;Philips;npn;SOT-323;NPN 45V",
                "1B;BC846B;Philips;npn;SOT-23;NPN",
                "W1;BZX84C;Diotec;zen;SOD-323;Zener"));
        code = (EditText) activity.findViewById(R.id.code_eTxt);
    }

    @Test
    public void typingACodeSelectsItsRow() throws Exception {
        // "1" first matches 1AB at position 1; adding B makes "1B", which selects position 3.
        type(code, "1");
        assertEquals(1, selected());
        type(code, "B");
        assertEquals(3, selected());
    }

    @Test
    public void exactMatchComesBeforePrefixMatch() throws Exception {
        // 1AB also starts with 1A, but row 2 matches exactly and is chosen.
        type(code, "1A");
        assertEquals(2, selected());
    }

    @Test
    public void codeComparesAsTypedOtherFieldsInLowerCase() throws Exception {
        // The code is compared as typed, so A7 matches here while a7 finds nothing; a name is
        // compared in lower case, so Bc847 finds BC847.
        type(code, "A7");
        assertEquals(0, selected());
        assertNull(ShadowToast.getTextOfLatestToast());

        EditText name = (EditText) activity.findViewById(R.id.name_eTxt);
        name.requestFocus();
        type(name, "Bc847");
        assertEquals(2, selected());
    }

    @Test
    public void actionKeyFindsTheNextMatch() throws Exception {
        type(code, "1");
        assertEquals(1, selected());
        // The search action continues from the current match: "1" moves from 1AB to 1A, then to
        // 1B.
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.until(() -> selected() == 2);
        code.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.until(() -> selected() == 3);

        // очищенное поле ищет заново с начала
        code.setText("");
        type(code, "1");
        assertEquals(1, selected());
    }

    @Test
    public void noMatchShowsToast() throws Exception {
        type(code, "a7");
        assertEquals(activity.getString(R.string.nosearch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void focusPicksColumnAndLeavingClearsDeletingLastCharGoesToTop() throws Exception {
        // Moving focus picks the column to search and empties the field left behind; "SOD" skips
        // the SOT bodies and lands on W1 at 4.
        EditText body = (EditText) activity.findViewById(R.id.body_txtV);
        type(code, "1");
        body.requestFocus();
        assertEquals("", code.getText().toString());
        type(body, "SOD");
        assertEquals(4, selected());

        code.requestFocus();
        assertEquals("", body.getText().toString());
        assertEquals(4, selected());
        type(code, "W");
        // Deleting the last character moves the selection back to row 0.
        code.setText("");
        assertEquals(0, selected());
    }

    private void type(EditText field, String text) throws Exception {
        field.append(text);
        waitForSearch();
    }

    private void waitForSearch() throws Exception {
        // The progress bar is shown while a search runs, so its return to INVISIBLE marks the
        // search as done.
        Ui.until(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
    }

    private int selected() {
        return Ui.list(activity).getSelectedItemPosition();
    }
}
