package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.alsator.smarthome.StandIns.cache;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        StandIns.clearListeners();
    }

    static String text(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void showsPinnedDevicesAndSwitchesOrTheNoDataText() throws Exception {
        cache(RuntimeEnvironment.getApplication(),
                new Object[]{"G1", "Kitchen", 2, true, true, false},
                new Object[]{"G2", "Hall", 1, false, true});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView devices = activity.findViewById(R.id.gridView), switches = activity.findViewById(R.id.gridViewSwitch);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("Kitchen", text(devices, 0, R.id.textViewName));
        assertEquals(2, switches.getAdapter().getCount());
        assertEquals("Switch 1", text(switches, 1, R.id.textViewName));
        assertEquals("Hall", text(switches, 1, R.id.textViewSwitchName));
        assertEquals(View.GONE, activity.findViewById(R.id.textview_nodata).getVisibility());

        cache(activity, new Object[]{"G2", "Hall", 1, false, false});
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_nodata).getVisibility());
    }
}
