package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alsator.smarthome.StandIns.answer;
import static vn.alsator.smarthome.StandIns.cache;
import static vn.alsator.smarthome.StandIns.idleUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import vn.alsator.smarthome.activity.AddDevices;
import vn.alsator.smarthome.activity.SwitchDetailActivity;
import vn.alsator.smarthome.core.ListDevices;

@RunWith(RobolectricTestRunner.class)
public class AddDevicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandIns.reset();
    }

    /** The access points that the next scan finds; Robolectric sends the scan-done broadcast. */
    void accessPoints(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "", -50, 2412));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    @Test
    public void listsOnlyTheDevicesAccessPointsAndReloads() {
        accessPoints("Home", "ICEG-7F3A", "SHOME-1", "VEKAZ-2", "Office");
        AddDevices activity = Robolectric.buildActivity(AddDevices.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.a);
        assertEquals("ICEG-7F3A", first.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView).getVisibility());

        list.performItemClick(null, 0, 0);
        accessPoints("Home");
        shadowOf(activity).clickMenuItem(R.id.reload);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
    }

    /** Adds the device stand-in through AddDevices and returns the GUID that the device received. */
    String add(String type, String serial) throws Exception {
        context.getSharedPreferences("ICE_CACHE", Context.MODE_PRIVATE).edit()
                .putString("SSID_WIFI", "Home").putString("PASSWORD_WIFI", "secret").apply();
        StandIns.Node device = StandIns.device(type, serial);
        device.waitFor("setup port open");
        accessPoints(serial);
        AddDevices activity = Robolectric.buildActivity(AddDevices.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, joined);
        context.sendStickyBroadcast(connected); // the home Wi-Fi, replayed on joining the device: no link yet
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.connecting), ((TextView) activity.findViewById(R.id.textview_status)).getText().toString());
        activity.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(context.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        String line = device.waitFor("setup SSID=Home PASSWORD=secret GUID=");
        String guid = line.substring(line.indexOf("GUID=") + 5);
        assertTrue(guid.matches("[0-9A-F-]{36}"));
        return guid;
    }

    @Test
    public void addsASwitchDeviceWithItsButtons() throws Exception {
        String guid = add("2", "ICEG-7F3A");
        assertEquals("[{\"guid\":\"" + guid + "\",\"name\":\"ICEG-7F3A\",\"serial\":\"7F3A\",\"type\":2,\"isPin\":false,\"data\":["
                + "{\"event\":\"B1\",\"name\":\"Switch 1\",\"isPin\":false},{\"event\":\"B2\",\"name\":\"Switch 2\",\"isPin\":false}]}]",
                new ListDevices(context).getCacheDevices());
    }

    @Test
    public void addsAnIrDeviceAsType5WithNoButtons() throws Exception {
        String guid = add("IR", "SHOME-IR9");
        assertEquals("[{\"guid\":\"" + guid + "\",\"name\":\"SHOME-IR9\",\"serial\":\"IR9\",\"type\":5,\"isPin\":false,\"data\":[]}]",
                new ListDevices(context).getCacheDevices());
    }

    @Test
    public void theMainMenuSavesTheWifiAndReachesAnAddedDevice() throws Exception {
        cache(context, new Object[]{"G8", "ICEG-7F3A", 1, false, false});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.add_device);
        answer(AlertDialog.BUTTON_POSITIVE, "Home", "secret");
        assertEquals("secret", context.getSharedPreferences("ICE_CACHE", Context.MODE_PRIVATE).getString("PASSWORD_WIFI", ""));
        assertEquals("Home", context.getSharedPreferences("ICE_CACHE", Context.MODE_PRIVATE).getString("SSID_WIFI", ""));
        assertEquals(AddDevices.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.devices);
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("ICEG-7F3A", names.getAdapter().getItem(0));
        names.performItemClick(null, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(SwitchDetailActivity.class.getName(), edit.getComponent().getClassName());

        SwitchDetailActivity detail = Robolectric.buildActivity(SwitchDetailActivity.class, edit).setup().get();
        MenuBuilder menu = new MenuBuilder(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(R.id.pin));
        detail.onBackPressed();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        GridView devices = main.findViewById(R.id.gridView);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("ICEG-7F3A", HomeTest.text(devices, 0, R.id.textViewName));
    }
}
