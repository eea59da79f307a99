package vn.alsator.smarthome.start;

import static vn.alsator.smarthome.StandIns.cache;
import static vn.alsator.smarthome.StandIns.idleUntil;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.alsator.smarthome.MainActivity;
import vn.alsator.smarthome.R;
import vn.alsator.smarthome.StandIns;
import vn.alsator.smarthome.object.ButtonDetail;
import vn.alsator.smarthome.object.DeviceDetail;

/**
 * Starts the app under Robolectric with the stand-ins of stubs/ running: the home server, and one
 * two-switch device that is saved and pinned as adding it and pinning it in its edit screen leave
 * it. Launches MainActivity and prints what its home screen shows once the device has reported.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.device("2", "ICEG-7F3A", "--guid", "7F3A-START");
        cache(RuntimeEnvironment.getApplication(), new Object[]{"7F3A-START", "ICEG-7F3A", 2, true, true, true});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView devices = activity.findViewById(R.id.gridView), switches = activity.findViewById(R.id.gridViewSwitch);
        idleUntil(() -> ((DeviceDetail) devices.getAdapter().getItem(0)).getOnline());

        System.out.println("== " + activity.getTitle());
        TextView nodata = activity.findViewById(R.id.textview_nodata);
        if (nodata.getVisibility() == View.VISIBLE) System.out.println(nodata.getText());
        System.out.println("Devices:");
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            DeviceDetail device = (DeviceDetail) devices.getAdapter().getItem(i);
            System.out.println("  " + device.getName() + (device.getOnline() ? " (online)" : " (offline)"));
        }
        System.out.println("Switches:");
        for (int i = 0; i < switches.getAdapter().getCount(); i++) {
            ButtonDetail button = (ButtonDetail) switches.getAdapter().getItem(i);
            System.out.println("  " + button.getName() + " of " + button.getSwitchName() + ": "
                    + (button.getStatus() ? "on" : "off") + (button.getOnline() ? " (online)" : " (offline)"));
        }
        StandIns.reset();
    }
}
