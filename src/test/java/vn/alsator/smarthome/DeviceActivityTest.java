/*
 * Drives the device screen under Robolectric against the home server and device node processes
 * that StandIns starts. open builds the screen from guid, name and type extras, and background
 * reads which drawable resource a button shows. Together they let each test check the layout
 * chosen for the type, the status request sent on open, and a tap reaching the device. They also
 * check that messages about another guid leave the screen unchanged. StandIns.reset in tearDown
 * stops the devices and drops every socket listener, including the ones a test adds itself.
 */
package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.alsator.smarthome.StandIns.cache;
import static vn.alsator.smarthome.StandIns.idleUntil;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.alsator.smarthome.activity.ActivityQRcodeDevice;
import vn.alsator.smarthome.activity.DeviceActivity;
import vn.alsator.smarthome.activity.SwitchDetailActivity;
import vn.alsator.smarthome.core.Constant;
import vn.alsator.smarthome.core.ListDevices;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    @After
    public void tearDown() {
        StandIns.reset();
    }

    /**
     * setup() runs create, start and resume and makes the screen visible, so the layout and the
     * opening status request are in place when this returns.
     */
    static DeviceActivity open(String guid, String name, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("guid", guid).putExtra("name", name).putExtra("type", type);
        return Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
    }

    /**
     * Answers the drawable resource id the background was created from, e.g. R.drawable.button_on,
     * so button state is compared without looking at pixels.
     */
    static int background(DeviceActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void threeButtonsAskTheStatusAndATapSwitchesThroughTheDevice() throws Exception {
        // Passing --guid makes device() wait until this type-3 device has joined the home server.
        StandIns.Node fan = StandIns.device("3", "ICEG-F3", "--guid", "G5");
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G5", "Fan", 3, false, false, false, false});
        // B3 is renamed after caching, so the label Light checked below can only come from this
        // call, while B1 keeps the cached name Switch 1.
        new ListDevices(RuntimeEnvironment.getApplication()).saveNameByGuidAndEvent("G5", "Light", "B3");
        DeviceActivity activity = open("G5", "Fan", 3);
        // For three buttons the row with the third and fourth buttons is hidden and the separate
        // buttonGone takes the third switch, B3.
        assertEquals(View.GONE, activity.findViewById(R.id.viewButton3Button4).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewButtonGone).getVisibility());
        assertEquals("Switch 1", ((TextView) activity.findViewById(R.id.textViewName1)).getText().toString());
        assertEquals("Light", ((TextView) activity.findViewById(R.id.textViewNameGone)).getText().toString());
        // Opening the screen sends STT with its guid, which the home server logs.
        StandIns.homeServer().waitFor("app STT {\"GUID\":\"G5\"}");

        // The tap on buttonGone must reach the device as B3 turned on; only after that does its
        // background flip, while button1 stays off.
        activity.findViewById(R.id.buttonGone).performClick();
        fan.waitFor("switch B3 = 1");
        idleUntil(() -> background(activity, R.id.buttonGone) == R.drawable.button_on);
        assertEquals(R.drawable.button_off, background(activity, R.id.button1));
    }

    @Test
    public void controlOrStatusOfAnotherDeviceChangesNothingAndTheMenuOpensEditAndQr() throws Exception {
        // --interval 60000 comes before the defaults, so it wins over their --interval 1000.
        StandIns.device("1", "ICEG-O1", "--guid", "G6", "--interval", "60000");
        // The screen shows G5, which no process runs; all traffic below is about G6.
        DeviceActivity activity = open("G5", "Fan", 1);
        assertEquals(View.GONE, activity.findViewById(R.id.viewButton2).getVisibility());
        GlobalState state = (GlobalState) activity.getApplication();
        AtomicInteger echoes = new AtomicInteger();
        state.getSocket().on("CONTROL", args -> echoes.incrementAndGet());
        // The counter rises for each CONTROL echo but for STT only when it carries VALUE 1, so
        // echoes > 1 below means G6's on state has arrived.
        state.getSocket().on("STT", args -> echoes.addAndGet(args[0].toString().contains("\"VALUE\":1") ? 1 : 0));
        state.sendData("CONTROL", Constant.toJsonObject("{\"GUID\":\"G6\",\"ID\":\"B1\",\"VALUE\":1}"));
        idleUntil(() -> echoes.get() > 0);
        // The message for G6 B1 reached the app, yet button1 on the G5 screen must not turn on.
        assertNotEquals(R.drawable.button_on, background(activity, R.id.button1));
        state.checkStatus("G6");
        idleUntil(() -> echoes.get() > 1);
        assertNotEquals(R.drawable.button_on, background(activity, R.id.button1));

        // Each menu item starts a screen, and getNextStartedActivity hands them back in the order
        // started.
        shadowOf(activity).clickMenuItem(R.id.edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwitchDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("G5", edit.getStringExtra("guid"));
        shadowOf(activity).clickMenuItem(R.id.qrcode);
        Intent qr = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityQRcodeDevice.class.getName(), qr.getComponent().getClassName());
        assertEquals("Fan", qr.getStringExtra("name"));
        assertEquals("G5", qr.getStringExtra("guid"));
    }
}
