/*
 * Gives JavaScript an exit call, registered as "DismissViewController", that finishes the activity
 * passed at construction and so closes that screen.
 */
package vn.alsator.smarthome.core.rnmodule;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FinishModule extends ReactContextBaseJavaModule {

    private Activity activity;

    FinishModule(ReactApplicationContext reactContext, Activity activity){
        super(reactContext);
        this.activity = activity;
    }

    @ReactMethod
    public void exit(){
        this.activity.finish();
    }

    @Override
    public String getName() {
        return "DismissViewController";
    }
}
