/*
 * Exposes push to JavaScript under the name "QRCodeViewController", which opens
 * ActivityQRcodeDevice for the device whose name and guid were given at construction.
 */
package vn.alsator.smarthome.core.rnmodule;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

import vn.alsator.smarthome.activity.ActivityQRcodeDevice;

public class QRCodeViewModule extends ReactContextBaseJavaModule {
    private String deviceName;
    private String deviceGuid;
    private Activity activity;

    QRCodeViewModule(ReactApplicationContext reactContext, Activity activity, String deviceName, String deviceGuid) {
        super(reactContext);
        this.deviceName = deviceName;
        this.deviceGuid = deviceGuid;
        this.activity = activity;
    }

    @ReactMethod
    public void push () {
        // Both name and guid are passed, as the extras "name" and "guid", unlike
        // DeviceDetailModule, which sends only the guid.
        Intent intent = new Intent(this.activity, ActivityQRcodeDevice.class);
        intent.putExtra("name", this.deviceName);
        intent.putExtra("guid", this.deviceGuid);
        this.activity.startActivity(intent);
    }

    @Override
    @Nonnull
    public String getName() {
        return "QRCodeViewController";
    }
}
