/*
 * Lets JavaScript, through the module name "EnterMainActivity", call logged to replace the current
 * screens with MainActivity.
 */
package vn.alsator.smarthome.core.rnmodule;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import vn.alsator.smarthome.MainActivity;

public class EnterMainActivity extends ReactContextBaseJavaModule {

    private Activity activity;

    public EnterMainActivity(ReactApplicationContext reactContext, Activity activity){
        super(reactContext);
        this.activity = activity;
    }

    @ReactMethod
    public void logged(){
        Intent intent = new Intent(this.activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK ends every activity in the current task before
        // MainActivity starts, so Back cannot return to the calling screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
    }

    @Override
    public String getName() {
        return "EnterMainActivity";
    }
}
