/*
 * Wraps the app's default shared preferences. The activity itself only shows settings.xml. The
 * static helpers read and write booleans, strings and ordered string lists under keys the caller
 * chooses, so any screen can share values without an instance. Writes use commit, so a value is
 * stored before the call returns.
 */
package bririrel.blogspot.com.smdcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Настройки видимости столбцов и доступ к общим настройкам приложения.
 */
public class SettingsActivity extends SherlockPreferenceActivity {
    //покупка, убирающая рекламу
    public static final String CLOSE_BANNERS = "close_banners";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // По умолчанию столбцы видны, как и флажки в settings.xml.
    public static boolean getBooleanValue(Context context, String key) {
        // A key that was never written, including a misspelled one, reads as true.
        return getPrefs(context).getBoolean(key, true);
    }

    public static String getStringValue(Context context, String key) {
        // null means nothing was stored under the key; callers must handle that case.
        return getPrefs(context).getString(key, null);
    }

    public static void putStringValue(Context context, String key, String value) {
        // commit writes synchronously, so a read straight afterwards already sees the new value.
        getPrefs(context).edit().putString(key, value).commit();
    }

    //список хранится строкой JSON, чтобы сохранить порядок
    public static ArrayList<String> getStringListValue(Context context, String key) {
        ArrayList<String> list = new ArrayList<String>();
        String value = getStringValue(context, key);
        if (value != null) {
            // A stored value that is not a valid JSON array gives an empty list, the same result
            // as a missing key.
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++)
                    list.add(array.getString(i));
            } catch (JSONException e) {
            }
        }
        return list;
    }

    public static void putStringListValue(Context context, String key, ArrayList<String> list) {
        // The whole list is replaced on every call, so callers pass the complete list in the order
        // they want kept; e.g. a then b is stored as the text ["a","b"].
        putStringValue(context, key, new JSONArray(list).toString());
    }
}
