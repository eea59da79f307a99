package vn.alsator.smarthome.activity.reactnative;

import com.facebook.react.ReactInstanceManagerBuilder;

import vn.alsator.smarthome.core.rnmodule.IRActivityExtension;

/**
 * The IR remote screen, for a type 5 device; extras name, type, guid, serial, state and temp.
 */
public class IRActivity extends ReactHostActivity {

    @Override
    protected String getMainComponentName() {
        return "IRActivity";
    }

    @Override
    protected void addPackages(ReactInstanceManagerBuilder builder) {
        builder.addPackage(new IRActivityExtension(this, getIntent().getStringExtra("name"), getIntent().getStringExtra("guid")));
    }
}
