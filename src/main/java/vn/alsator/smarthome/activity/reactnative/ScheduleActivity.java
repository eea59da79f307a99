package vn.alsator.smarthome.activity.reactnative;

/**
 * The schedule of one switch; extras name, guid, serial and idSwitch (the switch's event).
 */
public class ScheduleActivity extends ReactHostActivity {

    @Override
    protected String getMainComponentName() {
        return "ScheduleActivity";
    }
}
