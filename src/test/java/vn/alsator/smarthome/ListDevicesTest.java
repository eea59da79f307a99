/*
 * Tests the device cache kept by ListDevices: lookups by guid and their defaults for an unknown
 * guid, renames and pins per guid and button event, and deletion. It also covers the pinned-button
 * list, the Base64 JSON for QR codes, and pruning of a raw cache. Before each test, setUp writes
 * three devices: G1 Kitchen, type 2, pinned, with B1 pinned and B2 not; G2 Remote, type 5, with no
 * buttons; and G3 Hall, type 1, with B1 pinned.
 */
package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.alsator.smarthome.StandIns.cache;

import android.util.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.alsator.smarthome.core.ListDevices;
import vn.alsator.smarthome.object.ButtonDetail;

@RunWith(RobolectricTestRunner.class)
public class ListDevicesTest {
    private final ListDevices devices = new ListDevices(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G1", "Kitchen", 2, true, true, false},
                new Object[]{"G2", "Remote", 5, false}, new Object[]{"G3", "Hall", 1, false, true});
    }

    @Test
    public void lookUpsByGuidAndTheirDefaults() throws Exception {
        assertEquals(2, devices.getTypeByGuid("G1"));
        assertEquals("Remote", devices.getNameByGuid("G2"));
        // StandIns.cache stores each serial as S followed by the guid.
        assertEquals("SG3", devices.getSerialByGuid("G3"));
        assertTrue(devices.getIsPinByGuid("G1"));
        assertTrue(devices.checkExistsGuid("G3"));
        // An unknown guid answers -1, empty strings and false instead of throwing.
        assertEquals(-1, devices.getTypeByGuid("G9"));
        assertEquals("", devices.getNameByGuid("G9"));
        assertEquals("", devices.getSerialByGuid("G9"));
        assertFalse(devices.getIsPinByGuid("G9"));
        assertFalse(devices.checkExistsGuid("G9"));
        assertEquals("", devices.getDeviceByGuidForQRcode("G9"));
        // The QR text is Base64 of UTF-8 JSON, and for type 2 the TYPE field holds the string 2.
        JSONObject qr = new JSONObject(new String(Base64.decode(devices.getDeviceByGuidForQRcode("G1"), Base64.DEFAULT), "UTF-8"));
        assertEquals("G1", qr.getString("GUID"));
        assertEquals("Kitchen", qr.getString("NAME"));
        assertEquals("2", qr.getString("TYPE"));
    }

    @Test
    public void renamesPinsAndDeleteActOnTheirGuidAndEventOnly() {
        devices.saveNameByGuid("G3", "Porch");
        devices.saveIsPinByGuid("G3", true);
        // Renaming and pinning B2 of G1 must leave B1 alone, and unpinning B1 must leave B2
        // pinned.
        devices.saveNameByGuidAndEvent("G1", "Fan", "B2");
        devices.saveIsPinByGuidAndEvent("G1", true, "B2");
        devices.saveIsPinByGuidAndEvent("G1", false, "B1");
        assertEquals("Porch", devices.getNameByGuid("G3"));
        assertTrue(devices.getIsPinByGuid("G3"));
        assertFalse(devices.getIsPinByGuid("G2"));
        ArrayList<ButtonDetail> buttons = devices.getListButtonByGuid("G1");
        assertEquals("Switch 1", buttons.get(0).getName());
        assertFalse(buttons.get(0).getPin());
        assertEquals("Fan", buttons.get(1).getName());
        assertTrue(buttons.get(1).getPin());
        assertTrue(devices.getListButtonByGuid("G3").get(0).getPin());

        devices.deleteDeviceByGuid("G1");
        assertFalse(devices.checkExistsGuid("G1"));
        assertTrue(devices.checkExistsGuid("G2"));
    }

    @Test
    public void buttonListsAndTheOldCache() throws Exception {
        // Pinned buttons come from all devices in cache order: G1 B1, then G3 B1, since G1 B2 is
        // unpinned and G2 has no buttons.
        ArrayList<ButtonDetail> pinned = devices.getListButton();
        assertEquals(2, pinned.size());
        assertEquals("B1", pinned.get(0).getEvent());
        // Each button carries its device's name and type, and stays offline until a device
        // reports.
        assertEquals("Kitchen", pinned.get(0).getSwitchName());
        assertEquals(2, pinned.get(0).getType());
        assertFalse(pinned.get(0).getOnline());
        assertEquals("G3", pinned.get(1).getGuid());
        assertEquals(2, devices.getListButtonByGuid("G1").size());
        assertTrue(devices.getListButtonByGuid("G2").isEmpty());
        assertTrue(devices.getListButtonByGuid("G9").isEmpty());

        devices.saveCacheDevices(new JSONArray("[{\"id\":\"1\"},{\"id\":\"2\"},{\"guid\":\"G4\"}]"));
        // Only the entry with id 2 stays: both the entry with id 1 and the entry with no id are
        // gone.
        devices.deleteOldCache("1");
        assertEquals("[{\"id\":\"2\"}]", devices.getCacheDevices());
    }
}
