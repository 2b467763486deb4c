/*
 * Keeps one app colour as a hex string in a private preferences file: setAppColor stores it, and
 * getColor turns it into a colour int, falling back to a fixed default.
 */
package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class PreferencesNorralix {
    private static String KEY_APP_COLOR = "app_color";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
    }

    public static String getColorString(Context context){
        return getSettings(context).getString(KEY_APP_COLOR, null);
    }

    public static int getColor(Context c){
        try {
            // The stored value must lack the leading '#'. When nothing is stored, "#null" fails to
            // parse and the catch returns the default.
            return Color.parseColor("#" + getColorString(c));
        } catch (Exception ex){
            return Color.parseColor("#0019ec");
        }
    }

    public static void setAppColor(String val, Context c) {
        SharedPreferences.Editor editor = getSettings(c).edit();
        editor.putString(KEY_APP_COLOR, val);
        // apply() saves in the background, but later reads already see the new value.
        editor.apply();
    }

}
