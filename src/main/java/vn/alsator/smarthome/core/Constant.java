package vn.alsator.smarthome.core;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class Constant {

    /**
     * The home server's address. The system property "socket.domain" sets it; runs and tests point
     * it at the stand-in of stubs/.
     */
    public static final String SOCKET_DOMAIN = System.getProperty("socket.domain", "http://localhost:3000");

    /**
     * Sets the view's margins in pixels; the view's parent must give it margin layout params.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.requestLayout();
    }

    /**
     * A short vibration, as feedback for a tap on a switch.
     */
    public static void getVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(50);
    }

    /**
     * Parses a JSON object; an invalid string gives an empty object.
     */
    public static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * A device reports 1 for on; any other value is off.
     */
    public static Boolean getIsOnOff(int value) {
        return value == 1;
    }
}
