/*
 * Robolectric tests drive SwitchDetailActivity for one seeded device "G7" and check that renaming,
 * pinning, deleting and the alarm row update ListDevices or start the expected activities. Each
 * test seeds the device in setUp, opens the screen with open(), and reaches each button's views
 * through row(). tearDown calls StandIns.reset() so the next test starts from its own state. The
 * last test also runs a device node and sends CONTROL messages through GlobalState, then waits for
 * the button images to change.
 */
package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.alsator.smarthome.StandIns.answer;
import static vn.alsator.smarthome.StandIns.cache;
import static vn.alsator.smarthome.StandIns.idleUntil;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.alsator.smarthome.activity.SwitchDetailActivity;
import vn.alsator.smarthome.activity.reactnative.ScheduleActivity;
import vn.alsator.smarthome.core.Constant;
import vn.alsator.smarthome.core.ListDevices;

@RunWith(RobolectricTestRunner.class)
public class SwitchDetailActivityTest {
    /**
     * Built on the same application the activity runs in, so the assertions read what the activity
     * saved.
     */
    private final ListDevices devices = new ListDevices(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Every test starts from this G7 entry named Desk, and the tests below expect it to show
        // two button rows.
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G7", "Desk", 2, false, false, false});
    }

    @After
    public void tearDown() {
        StandIns.reset();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and list are laid
     * out before a test touches them. The guid extra must match the seeded G7.
     */
    static SwitchDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchDetailActivity.class).putExtra("guid", "G7");
        return Robolectric.buildActivity(SwitchDetailActivity.class, intent).setup().get();
    }

    /**
     * getChildAt counts only children the ListView has laid out, so the tests use only positions 0
     * and 1 of the two rows.
     */
    static View row(SwitchDetailActivity activity, int position, int id) {
        ListView list = activity.findViewById(R.id.listViewSwitchDetail);
        return list.getChildAt(position).findViewById(id);
    }

    /**
     * The flags must equal exactly NEW_TASK | CLEAR_TASK, so any extra flag on the started intent
     * fails the check.
     */
    static void assertMainActivityAnew(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void renamesAndPinsAreSavedAndLeavingStartsMainActivityAnew() {
        SwitchDetailActivity activity = open();
        assertEquals(R.drawable.switch_2button, shadowOf(((ImageView) activity.findViewById(R.id.imageViewType)).getDrawable()).getCreatedFromResId());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewSwitchDetail)).getAdapter().getCount());

        activity.findViewById(R.id.viewEdit).performClick();
        answer(AlertDialog.BUTTON_POSITIVE, "Office");
        assertEquals("Office", devices.getNameByGuid("G7"));
        assertEquals("Office", ((TextView) activity.findViewById(R.id.textViewName)).getText().toString());
        // Confirming this time without entering text must keep the earlier name "Office".
        activity.findViewById(R.id.viewEdit).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Office", devices.getNameByGuid("G7"));
        row(activity, 1, R.id.textViewName).performClick();
        answer(AlertDialog.BUTTON_POSITIVE, "Lamp");
        assertEquals("Lamp", devices.getListButtonByGuid("G7").get(1).getName());
        assertEquals("Lamp", ((TextView) row(activity, 1, R.id.textViewName)).getText().toString());

        // A MenuBuilder lets the test call onCreateOptionsMenu directly and read each item's icon,
        // which swaps from ic_pin to ic_unpin once the device is pinned.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(R.drawable.ic_pin, shadowOf(menu.findItem(R.id.pin).getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(menu.findItem(R.id.pin));
        assertTrue(devices.getIsPinByGuid("G7"));
        assertEquals(R.drawable.ic_unpin, shadowOf(menu.findItem(R.id.pin).getIcon()).getCreatedFromResId());
        // Pins are kept per button, so pinning row 0 must leave row 1 unpinned.
        row(activity, 0, R.id.buttonPin).performClick();
        assertTrue(devices.getListButtonByGuid("G7").get(0).getPin());
        assertFalse(devices.getListButtonByGuid("G7").get(1).getPin());

        activity.onBackPressed();
        assertMainActivityAnew(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAsksFirstAndTheAlarmOpensTheSchedule() {
        SwitchDetailActivity activity = open();
        // Row 1 maps to button B2, and its alarm passes the name "Switch 2", the guid, the serial
        // "SG7" and that button id to ScheduleActivity.
        row(activity, 1, R.id.frameLayoutAlarm).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("Switch 2", schedule.getStringExtra("name"));
        assertEquals("G7", schedule.getStringExtra("guid"));
        assertEquals("SG7", schedule.getStringExtra("serial"));
        assertEquals("B2", schedule.getStringExtra("idSwitch"));

        shadowOf(activity).clickMenuItem(R.id.delete);
        // Declining keeps the device. Back then only finishes the screen and starts nothing,
        // unlike back after the edits in the first test.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(devices.checkExistsGuid("G7"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new instance is opened because the first one is already finishing.
        activity = open();
        shadowOf(activity).clickMenuItem(R.id.delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(devices.checkExistsGuid("G7"));
        assertMainActivityAnew(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buttonImagesFollowTheDevicesStatusAndControl() {
        StandIns.Node desk = StandIns.device("2", "ICEG-D7", "--guid", "G7", "--interval", "60000");
        GlobalState state = (GlobalState) RuntimeEnvironment.getApplication();
        // B1 is switched on before the screen opens, so its "on" image has to come from the
        // device's reported status rather than from a control sent on this screen.
        state.sendData("CONTROL", Constant.toJsonObject("{\"GUID\":\"G7\",\"ID\":\"B1\",\"VALUE\":1}"));
        desk.waitFor("switch B1 = 1");
        SwitchDetailActivity activity = open();
        // The images update asynchronously, so the test waits until the image changes instead of
        // asserting at once.
        idleUntil(() -> imageOf(activity, 0) == R.drawable.button_on);
        assertEquals(R.drawable.button_off, imageOf(activity, 1));
        state.sendData("CONTROL", Constant.toJsonObject("{\"GUID\":\"G7\",\"ID\":\"B2\",\"VALUE\":1}"));
        idleUntil(() -> imageOf(activity, 1) == R.drawable.button_on);
    }

    /**
     * Returns the drawable resource id behind the row's button image, for comparison with
     * button_on and button_off.
     */
    static int imageOf(SwitchDetailActivity activity, int position) {
        return shadowOf(((ImageView) row(activity, position, R.id.imageViewButton)).getDrawable()).getCreatedFromResId();
    }
}
