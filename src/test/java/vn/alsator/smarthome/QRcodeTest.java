/*
 * Opens the QR screen for a cached IR remote, decodes the bitmap it draws with the ZXing reader,
 * and checks that the code holds exactly the Base64 JSON that ListDevices gives for that guid. The
 * JSON is then parsed to confirm the guid, name and type it carries.
 */
package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static vn.alsator.smarthome.StandIns.cache;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.alsator.smarthome.activity.ActivityQRcodeDevice;
import vn.alsator.smarthome.core.ListDevices;

@RunWith(RobolectricTestRunner.class)
public class QRcodeTest {

    @Test
    public void showsTheDevicesBase64JsonAsAQrCode() throws Exception {
        cache(RuntimeEnvironment.getApplication(), new Object[]{"G4", "Remote", 5, true});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityQRcodeDevice.class)
                .putExtra("name", "Remote").putExtra("guid", "G4");
        ActivityQRcodeDevice activity = Robolectric.buildActivity(ActivityQRcodeDevice.class, intent).setup().get();
        // The screen's title is taken from the name extra.
        assertEquals("Remote", activity.getTitle().toString());

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewQRcode)).getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row into one array, the form RGBLuminanceSource
        // reads before the binarizer turns them black and white.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(new ListDevices(activity).getDeviceByGuidForQRcode("G4"), text);
        JSONObject json = new JSONObject(new String(Base64.decode(text, Base64.DEFAULT), "UTF-8"));
        assertEquals("G4", json.getString("GUID"));
        assertEquals("Remote", json.getString("NAME"));
        // For type 5 the JSON names the type IR, while in the device cache tests type 2 appears as
        // the string 2.
        assertEquals("IR", json.getString("TYPE"));
    }
}
