/*
 * Checks the two information screens reached from the options menu. Each test clicks a menu id on
 * the main activity, takes the intent Robolectric recorded, and builds the target activity from it
 * to inspect its views.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6, J7: Help and About, each reached through the menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
    @Test
    public void helpShowsHelpText() {
        SMDCodeDroidActivity activity = Ui.start();
        // The click only records the start of HelpActivity; the test builds that activity itself
        // below.
        shadowOf(activity).clickMenuItem(R.id.item3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The help layout's root is a ScrollView whose first child is the text, so the text is
        // reached by position, not by id.
        ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void aboutShowsVersionAndLinks() {
        SMDCodeDroidActivity activity = Ui.start();
        shadowOf(activity).clickMenuItem(R.id.item4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("SMD Code 1.0", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
        TextView text = (TextView) about.findViewById(R.id.textView1);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // At least one URLSpan plus a LinkMovementMethod means the links are both present and
        // tappable.
        assertTrue(links.length > 0);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }
}
