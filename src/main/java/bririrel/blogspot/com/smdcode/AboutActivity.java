/*
 * Shows the about screen: a version line made of the app name plus the installed package's
 * versionName, and a gray text view rendered from an HTML string resource with its links made
 * tappable.
 */
package bririrel.blogspot.com.smdcode;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.about_activity);

        // If the package lookup fails, the version view keeps whatever text the layout gives it.
        try {
  			String nameversion = getString(R.string.app_name) + " " +
  					getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;  
  			
  			TextView tVersion = (TextView)findViewById(R.id.version_txt);
  			tVersion.setText(nameversion);
  		
  			} catch (PackageManager.NameNotFoundException e) {
  		}
        
        TextView t = (TextView)findViewById(R.id.textView1);
        t.setTextColor(Color.GRAY);
        t.setText(Html.fromHtml(getString(R.string.about_text)));
        Linkify.addLinks(t, Linkify.ALL);
        // Without this movement method the link spans would be drawn but would not respond to
        // taps.
        t.setMovementMethod(LinkMovementMethod.getInstance());
	}
    
}
