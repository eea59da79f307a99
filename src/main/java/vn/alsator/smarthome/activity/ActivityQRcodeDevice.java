/*
 * Shows one saved device as a QR code: onCreate reads the name and guid extras from the launching
 * intent, asks ListDevices for that device's QR text by guid, encodes it as a 300x300 QR bitmap
 * into the image view, and then sets up the toolbar with name as its title.
 */
package vn.alsator.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import vn.alsator.smarthome.R;
import vn.alsator.smarthome.core.ListDevices;

public class ActivityQRcodeDevice extends AppCompatActivity {
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_device);
        ImageView qrcode = findViewById(R.id.imageViewQRcode);
        Intent i = getIntent();
        name = i.getStringExtra("name");
        String guid = i.getStringExtra("guid");
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // Any failure while fetching or encoding the text is caught and ignored, so the image
            // is not set but the screen still opens with its toolbar.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(new ListDevices(this).getDeviceByGuidForQRcode(guid), BarcodeFormat.QR_CODE, 300, 300);
            qrcode.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
        setToolbar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(name);
    }
}
