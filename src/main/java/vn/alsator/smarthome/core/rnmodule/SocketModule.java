package vn.alsator.smarthome.core.rnmodule;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.GlobalState;

/**
 * Exposed to JavaScript as "SocketController". It sends over the shared socket for the device it
 * was created with, whose GUID it puts into every payload.
 */
public class SocketModule extends ReactContextBaseJavaModule {
    private String deviceName;
    private String deviceGuid;
    private Activity activity;

    SocketModule(ReactApplicationContext reactContext, Activity activity, String deviceName, String deviceGuid) {
        super(reactContext);
        this.deviceName = deviceName;
        this.deviceGuid = deviceGuid;
        this.activity = activity;
    }

    @ReactMethod
    public void send(String event, ReadableMap payload) {
        JSONObject json = new JSONObject(payload.toHashMap());
        try {
            json.put("GUID", this.deviceGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((GlobalState) this.activity.getApplicationContext()).sendData(event, json);
    }

    @Override
    @Nonnull
    public String getName() {
        return "SocketController";
    }
}
