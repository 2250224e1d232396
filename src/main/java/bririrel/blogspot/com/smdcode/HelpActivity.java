/*
 * Displays the help screen by inflating the help_activity layout; it keeps no state and reads no
 * extras.
 */
package bririrel.blogspot.com.smdcode;

import android.app.Activity;
import android.os.Bundle;

/**
 * Справка: текст help_text.
 */
public class HelpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
    }
}
