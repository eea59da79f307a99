/*
 * Registers a React Native package for one device screen: it gives the same activity, device name
 * and guid to each of its four native modules, FinishModule, QRCodeViewModule, DeviceDetailModule
 * and SocketModule, so their JavaScript calls act on that device. It supplies no custom views.
 */
package vn.alsator.smarthome.core.rnmodule;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class IRActivityExtension implements ReactPackage {
    private Activity activity;
    private String deviceName;
    private String deviceGuid;

    public IRActivityExtension(Activity activity, String deviceName, String deviceGuid){
        this.activity = activity;
        this.deviceName = deviceName;
        this.deviceGuid = deviceGuid;
    }

    @Override
    @Nonnull
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public List<NativeModule> createNativeModules(
            @Nonnull ReactApplicationContext reactContext) {
        // Each call builds a new list and new module instances, all sharing the values passed to
        // this package's constructor.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new FinishModule(reactContext,this.activity));
        modules.add(new QRCodeViewModule(reactContext, this.activity, this.deviceName, this.deviceGuid));
        modules.add(new DeviceDetailModule(reactContext, this.activity, this.deviceName, this.deviceGuid));
        modules.add(new SocketModule(reactContext, this.activity, this.deviceName, this.deviceGuid));
        return modules;
    }
}
