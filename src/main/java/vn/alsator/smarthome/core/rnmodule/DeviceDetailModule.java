/*
 * Exposes a push method to React Native JavaScript under the name "EditViewController", which
 * opens SwitchDetailActivity for the device given at construction. The activity and the device
 * values are fixed when the registering package builds the module.
 */
package vn.alsator.smarthome.core.rnmodule;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

import vn.alsator.smarthome.activity.SwitchDetailActivity;

public class DeviceDetailModule extends ReactContextBaseJavaModule {
    private String deviceName;
    private String deviceGuid;
    private Activity activity;

    DeviceDetailModule(ReactApplicationContext reactContext, Activity activity, String deviceName, String deviceGuid) {
        super(reactContext);
        this.deviceName = deviceName;
        this.deviceGuid = deviceGuid;
        this.activity = activity;
    }

    @ReactMethod
    public void push () {
        // Only the guid is passed, as the extra "guid"; the started screen must read that key to
        // know which device to show.
        Intent intent = new Intent(this.activity, SwitchDetailActivity.class);
        intent.putExtra("guid", this.deviceGuid);
        this.activity.startActivity(intent);
    }

    @Override
    @Nonnull
    public String getName() {
        return "EditViewController";
    }
}
