/*
 * Shows the on/off switches of one device, picked by the "guid" intent extra, and keeps their look
 * in step with socket messages. onCreate binds the views and reads name, type and guid from the
 * intent. It then labels and lays out the buttons, sets the toolbar, attaches click handlers and
 * registers the STT and CONTROL listeners, which onDestroy removes. A click disables its button
 * and sends a CONTROL message asking for the opposite of the stored state; buttons are enabled
 * again when a matching STT or CONTROL message is handled. The isBtn flags are the shared state:
 * the listeners write them through checkStatus, and changeStatusButton paints from them.
 */
package vn.alsator.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.GlobalState;
import vn.alsator.smarthome.R;
import vn.alsator.smarthome.core.Constant;
import vn.alsator.smarthome.core.ListDevices;
import vn.alsator.smarthome.object.ButtonDetail;
import vn.alsator.smarthome.object.SocketControl;

public class DeviceActivity extends AppCompatActivity {

    private GlobalState state;
    private Socket mSocket;
    /**
     * Kept in fields so onDestroy can pass the same instances to off().
     */
    private Emitter.Listener onStt, onControl;
    /**
     * btnGone is a second control for switch B3, shown in place of the btn3/btn4 row on
     * three-switch layouts; its label, state and commands all mirror btn3.
     */
    private Button btn1, btn2, btn3, btn4, btnGone;
    private TextView txtv1, txtv2, txtv3, txtv4, txtvGone;
    private View viewBtn1, viewBtn2, viewGone, viewBtn3Btn4;
    private String guid;
    private String name;
    private int type;
    /**
     * Last known state of switches B1 to B4, false until a status message sets them; clicks send
     * the opposite of these values.
     */
    private Boolean isBtn1 = false, isBtn2 = false, isBtn3 = false, isBtn4 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        state = (GlobalState) getApplicationContext();
        mSocket = state.getSocket();
        btn1 = findViewById(R.id.button1);
        btn2 = findViewById(R.id.button2);
        btn3 = findViewById(R.id.button3);
        btn4 = findViewById(R.id.button4);
        btnGone = findViewById(R.id.buttonGone);

        txtv1 = findViewById(R.id.textViewName1);
        txtv2 = findViewById(R.id.textViewName2);
        txtv3 = findViewById(R.id.textViewName3);
        txtv4 = findViewById(R.id.textViewName4);
        txtvGone = findViewById(R.id.textViewNameGone);

        viewBtn1 = findViewById(R.id.viewButton1);
        viewBtn2 = findViewById(R.id.viewButton2);
        viewGone = findViewById(R.id.viewButtonGone);
        viewBtn3Btn4 = findViewById(R.id.viewButton3Button4);

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        // type decides which switch views stay visible in setupUI; the default 4 matches no case
        // there, so all four buttons stay shown.
        type = intent.getIntExtra("type", 4);
        guid = intent.getStringExtra("guid");

        // These calls read guid, name and type, so the intent values must be read first.
        setupUI();
        setToolbar();
        setOnClick();
        onListenerSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the instances registered in onListenerSocket, so other listeners on the
        // shared socket stay attached while this screen stops reacting.
        mSocket.off("STT", onStt);
        mSocket.off("CONTROL", onControl);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both screens get guid so they act on the same device; every item, handled or not, still
        // returns the result of super.
        switch (item.getItemId()) {
            case R.id.edit: {
                Intent intent = new Intent(DeviceActivity.this, SwitchDetailActivity.class);
                intent.putExtra("guid", guid);
                startActivity(intent);
                break;
            }
            case R.id.qrcode: {
                Intent intent = new Intent(DeviceActivity.this, ActivityQRcodeDevice.class);
                intent.putExtra("name", name);
                intent.putExtra("guid", guid);
                startActivity(intent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Names from ListDevices map by index to text views 1 to 4, with index 2 also labelling
     * txtvGone since it stands for switch 3; entries past four are ignored and a shorter list
     * leaves the other labels as set by the layout.
     */
    private void setupUI() {
        ListDevices listDevices = new ListDevices(this);
        ArrayList<ButtonDetail> list = listDevices.getListButtonByGuid(guid);

        for (int i = 0; i < list.size(); i++) {
            switch (i) {
                case 0:
                    txtv1.setText(list.get(i).getName());
                    break;
                case 1:
                    txtv2.setText(list.get(i).getName());
                    break;
                case 2:
                    txtv3.setText(list.get(i).getName());
                    txtvGone.setText(list.get(i).getName());
                    break;
                case 3:
                    txtv4.setText(list.get(i).getName());
                    break;
            }
        }
        // Example: type 3 hides the row holding buttons 3 and 4 and shows the single extra view,
        // so three buttons share one row; the -15 margins on facing sides pull them together.
        switch (type) {
            case 3: {
                viewBtn3Btn4.setVisibility(View.GONE);
                viewGone.setVisibility(View.VISIBLE);

                Constant.setMargins(viewBtn1, 0, 0, -15, 0);
                Constant.setMargins(viewBtn2, -15, 0, -15, 0);
                Constant.setMargins(viewGone, -15, 0, 0, 0);
                break;
            }
            case 2: {
                viewBtn3Btn4.setVisibility(View.GONE);
                break;
            }
            case 1: {
                viewBtn2.setVisibility(View.GONE);
                viewBtn3Btn4.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(name);
    }

    private void onListenerSocket() {
        state.checkStatus(guid);
        mSocket.on("STT", onStt = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Moved to the UI thread because it changes views, which also keeps every write to
                // the isBtn flags on one thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The payload is turned to text and parsed again, so it works whether
                            // the socket delivers a JSON object or its string form.
                            JSONObject data = new JSONObject(args[0].toString());

                            // A status message without FEATURE, or for another device, is ignored
                            // and leaves every button as it was.
                            if (!data.has("FEATURE") || !guid.equals(data.optString("GUID"))) {
                                return;
                            }
                            JSONArray feature = data.getJSONArray("FEATURE");

                            // If one entry fails to parse, the earlier entries are already stored
                            // but the buttons are not repainted.
                            for (int i = 0; i < feature.length(); i++) {
                                JSONObject jsonObject = feature.getJSONObject(i);
                                Boolean isOn = Constant.getIsOnOff(jsonObject.getInt("VALUE"));
                                // IDs other than B1 to B4 fall through checkStatus and change
                                // nothing.
                                checkStatus(jsonObject.getString("ID"), isOn);
                            }
                            // Repaints all buttons from the flags, then enables all of them,
                            // including any left disabled by a click that got no direct reply.
                            changeStatusButton();
                            enableButton();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        mSocket.on("CONTROL", onControl = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(args[0].toString());

                            // A CONTROL message carries one ID and VALUE pair; messages without
                            // GUID or for another device are dropped.
                            if (!data.has("GUID")) {
                                return;
                            } else {
                                if (!data.getString("GUID").equals(guid)) {
                                    return;
                                }
                            }
                            // A missing VALUE or ID throws JSONException before checkStatus runs,
                            // so the flags stay unchanged and only the stack trace is printed.
                            Boolean isOn = Constant.getIsOnOff(data.getInt("VALUE"));

                            checkStatus(data.getString("ID"), isOn);
                            changeStatusButton();
                            enableButton();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores one switch state and enables that button; B3 also enables btnGone because both drive
     * the same switch.
     */
    private void checkStatus(String id, Boolean isOn) {
        switch (id) {
            case "B1":
                isBtn1 = isOn;
                btn1.setEnabled(true);
                break;
            case "B2":
                isBtn2 = isOn;
                btn2.setEnabled(true);
                break;
            case "B3":
                isBtn3 = isOn;
                btn3.setEnabled(true);
                btnGone.setEnabled(true);
                break;
            case "B4":
                isBtn4 = isOn;
                btn4.setEnabled(true);
                break;
        }
    }

    /**
     * btnGone is painted from isBtn3 so it matches btn3.
     */
    private void changeStatusButton() {
        if (isBtn1) {
            btn1.setBackgroundResource(R.drawable.button_on);
        } else {
            btn1.setBackgroundResource(R.drawable.button_off);
        }
        if (isBtn2) {
            btn2.setBackgroundResource(R.drawable.button_on);
        } else {
            btn2.setBackgroundResource(R.drawable.button_off);
        }
        if (isBtn3) {
            btn3.setBackgroundResource(R.drawable.button_on);
            btnGone.setBackgroundResource(R.drawable.button_on);
        } else {
            btn3.setBackgroundResource(R.drawable.button_off);
            btnGone.setBackgroundResource(R.drawable.button_off);
        }
        if (isBtn4) {
            btn4.setBackgroundResource(R.drawable.button_on);
        } else {
            btn4.setBackgroundResource(R.drawable.button_off);
        }
    }

    /**
     * Enables all five buttons, whichever of them the layout type has hidden.
     */
    private void enableButton() {
        btn1.setEnabled(true);
        btn2.setEnabled(true);
        btn3.setEnabled(true);
        btn4.setEnabled(true);
        btnGone.setEnabled(true);
    }

    private void setOnClick() {
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps don't send more commands before a reply; the
                // flag is not changed here, so the button only changes colour when the device's
                // state comes back. Example: isBtn1 true sends VALUE 0, false sends 1.
                btn1.setEnabled(false);
                Constant.getVibrator(DeviceActivity.this);
                int value = (!isBtn1) ? 1 : 0;
                SocketControl socketControl = new SocketControl();
                socketControl.setGUID(guid);
                socketControl.setID("B1");
                socketControl.setVALUE(value);
                Gson gson = new Gson();
                // Gson writes the SocketControl as JSON text, which Constant.toJsonObject turns
                // into the JSONObject that sendData takes.
                JSONObject jsonObject = Constant.toJsonObject(gson.toJson(socketControl));
                state.sendData("CONTROL", jsonObject);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn2.setEnabled(false);
                Constant.getVibrator(DeviceActivity.this);
                int value = (!isBtn2) ? 1 : 0;
                SocketControl socketControl = new SocketControl();
                socketControl.setGUID(guid);
                socketControl.setID("B2");
                socketControl.setVALUE(value);
                Gson gson = new Gson();
                JSONObject jsonObject = Constant.toJsonObject(gson.toJson(socketControl));
                state.sendData("CONTROL", jsonObject);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn3.setEnabled(false);
                Constant.getVibrator(DeviceActivity.this);
                int value = (!isBtn3) ? 1 : 0;
                SocketControl socketControl = new SocketControl();
                socketControl.setGUID(guid);
                socketControl.setID("B3");
                socketControl.setVALUE(value);
                Gson gson = new Gson();
                JSONObject jsonObject = Constant.toJsonObject(gson.toJson(socketControl));
                state.sendData("CONTROL", jsonObject);
            }
        });
        btnGone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGone.setEnabled(false);
                Constant.getVibrator(DeviceActivity.this);
                // Reads isBtn3 and sends ID B3, since this button duplicates switch 3.
                int value = (!isBtn3) ? 1 : 0;
                SocketControl socketControl = new SocketControl();
                socketControl.setGUID(guid);
                socketControl.setID("B3");
                socketControl.setVALUE(value);
                Gson gson = new Gson();
                JSONObject jsonObject = Constant.toJsonObject(gson.toJson(socketControl));
                state.sendData("CONTROL", jsonObject);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn4.setEnabled(false);
                Constant.getVibrator(DeviceActivity.this);
                // Same toggle rule for switch B4: sends 1 when isBtn4 is false, 0 when it is true.
                int value = (!isBtn4) ? 1 : 0;
                SocketControl socketControl = new SocketControl();
                socketControl.setGUID(guid);
                socketControl.setID("B4");
                socketControl.setVALUE(value);
                Gson gson = new Gson();
                JSONObject jsonObject = Constant.toJsonObject(gson.toJson(socketControl));
                state.sendData("CONTROL", jsonObject);
            }
        });
    }
}
