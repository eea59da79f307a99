/*
 * Checks the main screen's two grids, one of pinned devices and one of pinned switches, built from
 * the cache that StandIns.cache writes. It also checks how taps and long taps lead to the device
 * and IR screens. Online and on states arrive from device processes over the home-server socket,
 * so the tests poll with idleUntil. One test checks that the main, device and switch detail
 * screens remove on destroy the socket listeners they add. The last test stops a device, cuts the
 * socket and reconnects it before ending, while tearDown stops the devices and clears all
 * listeners.
 */
package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alsator.smarthome.StandIns.cache;
import static vn.alsator.smarthome.StandIns.idleUntil;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntSupplier;

import io.socket.client.Manager;
import io.socket.client.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.alsator.smarthome.activity.DeviceActivity;
import vn.alsator.smarthome.activity.SwitchDetailActivity;
import vn.alsator.smarthome.activity.reactnative.IRActivity;
import vn.alsator.smarthome.core.SocketIO;
import vn.alsator.smarthome.object.ButtonDetail;
import vn.alsator.smarthome.object.DeviceDetail;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() {
        StandIns.reset();
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so it shows the item's current data
     * rather than whatever view is on screen.
     */
    static View item(GridView grid, int position, int id) {
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    static String text(GridView grid, int position, int id) {
        return ((TextView) item(grid, position, id)).getText().toString();
    }

    @Test
    public void showsPinnedDevicesAndSwitchesOrTheNoDataText() throws Exception {
        // G1 is a pinned device with B1 pinned and B2 not; G2 is not pinned but its B1 is, so each
        // grid gets a different set.
        cache(RuntimeEnvironment.getApplication(),
                new Object[]{"G1", "Kitchen", 2, true, true, false},
                new Object[]{"G2", "Hall", 1, false, true});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView devices = activity.findViewById(R.id.gridView), switches = activity.findViewById(R.id.gridViewSwitch);
        // Only G1 is a pinned device, and its name is disabled because no device process runs for
        // it.
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("Kitchen", text(devices, 0, R.id.textViewName));
        assertFalse(item(devices, 0, R.id.textViewName).isEnabled());
        // The pinned switches are G1 B1 and then G2 B1, so position 1 shows Hall's switch under
        // its default name.
        assertEquals(2, switches.getAdapter().getCount());
        assertEquals("Switch 1", text(switches, 1, R.id.textViewName));
        assertEquals("Hall", text(switches, 1, R.id.textViewSwitchName));
        assertEquals(View.GONE, activity.findViewById(R.id.textview_nodata).getVisibility());

        // With no pinned device or button left, a freshly built main screen shows the no-data
        // text.
        cache(activity, new Object[]{"G2", "Hall", 1, false, false});
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_nodata).getVisibility());
    }

    @Test
    public void closedScreensTakeTheirSocketListenersAlong() throws Exception {
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G1", "Lamp", 1, true, true});
        Socket socket = ((GlobalState) RuntimeEnvironment.getApplication()).getSocket();
        // Sums the listeners on the four events the screens subscribe to.
        IntSupplier listeners = () -> socket.listeners("STT").size() + socket.listeners("CONTROL").size()
                + socket.listeners("LOST_CONNECTION").size() + socket.listeners("disconnect").size();
        int before = listeners.getAsInt();
        // Each screen is created and destroyed in turn, so any listener one of them leaves behind
        // changes the sum.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Intent open = new Intent().putExtra("guid", "G1").putExtra("name", "Lamp").putExtra("type", 1);
        Robolectric.buildActivity(DeviceActivity.class, open).setup().destroy();
        Robolectric.buildActivity(SwitchDetailActivity.class, open).setup().destroy();
        assertEquals(before, listeners.getAsInt());
    }

    @Test
    public void aTapSwitchesThroughTheDeviceAndATapWhileWaitingIsIgnored() throws Exception {
        StandIns.Node lamp = StandIns.device("2", "ICEG-A1", "--guid", "G3");
        // Lamp G3 is not pinned as a device but both of its buttons are, so switch position 0 is
        // B1.
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G3", "Lamp", 2, false, true, true});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView switches = activity.findViewById(R.id.gridViewSwitch);
        ButtonDetail first = (ButtonDetail) switches.getAdapter().getItem(0);
        // Waits for the device to report online; only then is the switch name enabled.
        idleUntil(first::getOnline);
        assertTrue(item(switches, 0, R.id.textViewName).isEnabled());

        // The second tap comes while the first still waits for the device and must send nothing:
        // the lines check below proves that exactly one on and one off reached it.
        switches.performItemClick(null, 0, 0);
        switches.performItemClick(null, 0, 0);
        idleUntil(first::getStatus);
        ImageView image = (ImageView) item(switches, 0, R.id.imageViewButton);
        // The row is built again after the status change, so it shows the on drawable.
        assertEquals(R.drawable.button_on, shadowOf(image.getDrawable()).getCreatedFromResId());
        switches.performItemClick(null, 0, 0);
        lamp.waitFor("switch B1 = 0");
        assertEquals(Arrays.asList("switch B1 = 1", "switch B1 = 0"), lamp.lines("switch"));
        idleUntil(() -> !first.getStatus());
    }

    @Test
    public void opensDeviceScreensAndGoesOfflineWithTheDeviceOrTheServer() throws Exception {
        StandIns.Node lamp = StandIns.device("2", "ICEG-A1", "--guid", "G3");
        StandIns.device("IR", "SHOME-IR1", "--guid", "G4", "--temp", "24.5");
        // This time G3 is a pinned device with only B2 pinned, and G4 is a pinned type-5 IR remote
        // without buttons.
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G3", "Lamp", 2, true, false, true},
                new Object[]{"G4", "Remote", 5, true});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView devices = activity.findViewById(R.id.gridView), switches = activity.findViewById(R.id.gridViewSwitch);
        // Device grid order follows the cache, with the lamp at 0 and the remote at 1; the only
        // pinned switch is the lamp's B2.
        DeviceDetail lampDevice = (DeviceDetail) devices.getAdapter().getItem(0), remote = (DeviceDetail) devices.getAdapter().getItem(1);
        ButtonDetail second = (ButtonDetail) switches.getAdapter().getItem(0);
        idleUntil(() -> second.getOnline() && remote.getOnline());

        // A long tap on the switch and a tap on the lamp device must both open the device screen
        // for G3.
        switches.getOnItemLongClickListener().onItemLongClick(switches, null, 0, 0);
        assertDeviceScreen(shadowOf(activity).getNextStartedActivity());
        devices.performItemClick(null, 0, 0);
        assertDeviceScreen(shadowOf(activity).getNextStartedActivity());
        // The IR device opens its own screen; its serial and temperature are the ones given to the
        // device process, not the cached serial SG4.
        devices.performItemClick(null, 1, 1);
        Intent ir = shadowOf(activity).getNextStartedActivity();
        assertEquals(IRActivity.class.getName(), ir.getComponent().getClassName());
        assertEquals("Remote", ir.getStringExtra("name"));
        assertEquals(5, ir.getIntExtra("type", 0));
        assertEquals("G4", ir.getStringExtra("guid"));
        assertEquals("SHOME-IR1", ir.getStringExtra("serial"));
        assertTrue(ir.getBooleanExtra("state", false));
        assertEquals(24.5, ir.getDoubleExtra("temp", 0), 0);

        // Stopping the lamp process turns both of its entries offline while the remote stays
        // online.
        lamp.stop();
        idleUntil(() -> !second.getOnline() && !lampDevice.getOnline());
        assertTrue(remote.getOnline());
        // connect() only once the old connection has closed, so its late close can't drop the new one
        AtomicBoolean closed = new AtomicBoolean();
        SocketIO.socket.getSocket().io().once(Manager.EVENT_CLOSE, args -> closed.set(true));
        // Cutting the app's socket must mark the remote offline as well.
        SocketIO.socket.getSocket().disconnect();
        idleUntil(() -> !remote.getOnline() && closed.get());
        SocketIO.socket.getSocket().connect();
        // Waits until reconnected so the socket is live again for later tests.
        idleUntil(SocketIO.socket.getSocket()::connected);
    }

    /**
     * Each way into the device screen must pass the lamp's guid, name and type.
     */
    private static void assertDeviceScreen(Intent intent) {
        assertEquals(DeviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("G3", intent.getStringExtra("guid"));
        assertEquals("Lamp", intent.getStringExtra("name"));
        assertEquals(2, intent.getIntExtra("type", 0));
    }
}
