/*
 * Shows one device's detail screen, chosen by the "guid" intent extra. It loads the device's type,
 * pin flag, name, serial and button list from ListDevices and lists the buttons through the inner
 * adapter. The user can rename the device or a button, pin or unpin either, delete the device, or
 * open a schedule screen for a button. Each edit is saved through ListDevices at once and sets
 * isChange, so leaving the screen then restarts MainActivity in a cleared task instead of just
 * finishing. While the screen is open, "STT" and "CONTROL" listeners on the socket from
 * GlobalState update each button's online and on/off state on the UI thread, and onDestroy removes
 * them.
 */
package vn.alsator.smarthome.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.GlobalState;
import vn.alsator.smarthome.MainActivity;
import vn.alsator.smarthome.R;
import vn.alsator.smarthome.activity.reactnative.ScheduleActivity;
import vn.alsator.smarthome.core.Constant;
import vn.alsator.smarthome.core.ListDevices;
import vn.alsator.smarthome.object.ButtonDetail;

public class SwitchDetailActivity extends AppCompatActivity {

    private ListDevices listDevices;
    /**
     * Device type code from ListDevices; setupUI maps 1 to 4 and 5 to images, and any other value
     * leaves the layout's default image.
     */
    private int type;
    private TextView txtvName;
    private ImageView imgType;
    private String name;
    private String guid;
    private String serial;
    /**
     * Device-level pin flag, flipped and saved by the pin menu item and read when the menu is
     * built to pick its icon.
     */
    private Boolean isPin;
    private GlobalState state;
    private MyAdapter adapter;
    /**
     * Replaced in onCreate by the list from ListDevices; that same list object is handed to the
     * adapter, so edits made here or by socket listeners show after notifyDataSetChanged.
     */
    private ArrayList<ButtonDetail> arrayList = new ArrayList<>();
    private Socket mSocket;
    /**
     * Kept as fields so onDestroy can pass the exact registered instances to off.
     */
    private Emitter.Listener onStt, onControl;
    /**
     * Set by changeStatus after any saved edit; back and up navigation use it to choose between
     * restarting MainActivity and a plain finish.
     */
    private Boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_detail);
        state = (GlobalState) getApplicationContext();
        // The socket is shared through the application object, so this screen only adds and
        // removes its own listeners and does not open or close the socket.
        mSocket = state.getSocket();

        ListView listView = findViewById(R.id.listViewSwitchDetail);
        txtvName = findViewById(R.id.textViewName);
        imgType = findViewById(R.id.imageViewType);
        LinearLayout viewEdit = findViewById(R.id.viewEdit);
        listDevices = new ListDevices(this);
        // Every lookup and save in this screen is keyed by this guid.
        guid = getIntent().getStringExtra("guid");
        type = listDevices.getTypeByGuid(guid);
        isPin = listDevices.getIsPinByGuid(guid);
        name = listDevices.getNameByGuid(guid);
        // Assigned before the adapter is built so both hold the same list.
        arrayList = listDevices.getListButtonByGuid(guid);
        serial = listDevices.getSerialByGuid(guid);

        Log.i("arrayList", String.valueOf(arrayList));

        adapter = new MyAdapter(this, R.layout.my_list_button_switch, arrayList);
        listView.setAdapter(adapter);
        txtvName.setText(name);

        viewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position -1 puts the dialog in device-rename mode; the empty event is then
                // unused.
                createAlertWithEditText(name, "", -1);
            }
        });

        // Socket listeners are registered last, after the adapter exists, because their handlers
        // call adapter.notifyDataSetChanged.
        setToolbar();
        setupUI();
        onListenerSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this screen's two listeners are removed, so other listeners on the shared socket
        // stay registered.
        mSocket.off("STT", onStt);
        mSocket.off("CONTROL", onControl);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // After any edit, MainActivity is restarted so it reloads the saved data; otherwise this
        // screen just closes.
        if (isChange) {
            backToMainActivity();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the up button.
        if (isChange) {
            backToMainActivity();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_switch, menu);
        // The unpin icon is shown only when the device is pinned and the menu has exactly two
        // items; every other case gets the pin icon. Item 0 is taken to be the pin item.
        if (isPin && menu.size() == 2) {
            menu.getItem(0).setIcon(R.drawable.ic_unpin);
        } else {
            menu.getItem(0).setIcon(R.drawable.ic_pin);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.pin) {
            // The new flag is saved immediately and the same menu item's icon is swapped to match
            // it.
            isPin = !isPin;
            listDevices.saveIsPinByGuid(guid, isPin);
            if (isPin) {
                item.setIcon(R.drawable.ic_unpin);
            } else {
                item.setIcon(R.drawable.ic_pin);
            }

            changeStatus();
        } else if (id == R.id.delete) {
            createAlert();
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeStatus() {
        // Only sets the flag; nothing is written here, since callers have already saved their
        // change.
        isChange = true;
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(getString(R.string.edit_string));
    }

    private void createAlert() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(getString(R.string.message))
                .setMessage(getString(R.string.delete_message))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The device is removed from storage, then MainActivity is restarted;
                        // changeStatus is not needed because this path always restarts.
                        listDevices.deleteDeviceByGuid(guid);
                        backToMainActivity();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive (delete) button is tinted red and the negative one gets the primary
                // colour.
                Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonPositive.setTextColor(ContextCompat.getColor(SwitchDetailActivity.this, android.R.color.holo_red_light));
                buttonNegative.setTextColor(ContextCompat.getColor(SwitchDetailActivity.this, R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    private void backToMainActivity() {
        Intent i = new Intent(SwitchDetailActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity as the only activity in a fresh task, which
        // also removes this screen without an explicit finish.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Builds a dialog whose EditText is prefilled with s and has the cursor at the end; position
     * selects a button row or, at -1, the device itself.
     */
    private void createAlertWithEditText(String s, final String event, final int position) { // position = -1 edits the device name
        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The margins are in pixels, so the inset around the text field varies with screen
        // density.
        lp.setMargins(30, 0, 30, 0);

        final EditText taskEditText = new EditText(this);
        taskEditText.setText(s);
        taskEditText.setSelection(taskEditText.getText().length());

        titleLayout.addView(taskEditText, lp);

        // Not cancelable, so only Save or No can close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle(getString(R.string.edit_name))
                .setMessage(getString(R.string.edit_message))
                .setView(titleLayout)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is saved exactly as typed; an empty or blank name is accepted.
                        String name = taskEditText.getText().toString();
                        if (position != -1) {
                            // Renaming a button updates the item in memory, persists the name
                            // under this device's guid and the button's event, and redraws the
                            // list.
                            arrayList.get(position).setName(name);
                            listDevices.saveNameByGuidAndEvent(guid, name, event);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A device rename updates the header and the name that reopening the
                            // dialog starts from, and persists by guid.
                            SwitchDetailActivity.this.name = name;
                            txtvName.setText(name);
                            listDevices.saveNameByGuid(guid, name);
                        }

                        // Both branches mark the screen as changed so leaving it restarts
                        // MainActivity.
                        changeStatus();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonPositive.setTextColor(ContextCompat.getColor(SwitchDetailActivity.this, R.color.colorPrimary));
                buttonNegative.setTextColor(ContextCompat.getColor(SwitchDetailActivity.this, R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    private void setupUI() {
        // Types 1 to 4 show the image for that number of buttons and type 5 shows the IR image.
        switch (type) {
            case 1:
                imgType.setImageResource(R.drawable.switch_1button);
                break;
            case 2:
                imgType.setImageResource(R.drawable.switch_2button);
                break;
            case 3:
                imgType.setImageResource(R.drawable.switch_3button);
                break;
            case 4:
                imgType.setImageResource(R.drawable.switch_4button);
                break;
            case 5:
                imgType.setImageResource(R.drawable.ic_ir);
                break;
            default:
                break;
        }
    }

    private void onListenerSocket() {
        // Called with this device's guid just before the status handlers are registered.
        state.checkStatus(guid);

        mSocket.on("STT", onStt = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket callbacks arrive off the main thread, so list changes and adapter
                // refreshes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The payload is expected to hold GUID and a FEATURE array of ID/VALUE
                            // objects. For example, FEATURE [{"ID":"1","VALUE":1}] turns on the
                            // button whose event is "1", and VALUE 0 turns it off.
                            JSONObject json = new JSONObject(args[0].toString());
                            String guid = json.getString("GUID");
                            for (ButtonDetail button : arrayList) {
                                // Every button with a matching guid is marked online, even when no
                                // FEATURE entry matches its event.
                                if (button.getGuid().equals(guid)) {
                                    button.setOnline(true);
                                    JSONArray jsonArray = json.getJSONArray("FEATURE");
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject object = jsonArray.getJSONObject(j);
                                        if (object.getString("ID").equals(button.getEvent())) {
                                            button.setStatus(object.getInt("VALUE") == 1);
                                        }
                                    }
                                }
                            }
                            // A single redraw after the loop, done even when no button matched the
                            // guid.
                            adapter.notifyDataSetChanged();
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
                            JSONObject json = new JSONObject(args[0].toString());
                            String guid = json.getString("GUID");
                            // Status is computed once, before the loop, from the VALUE field.
                            Boolean status = Constant.getIsOnOff(json.getInt("VALUE"));
                            for (ButtonDetail button : arrayList) {
                                // Only the first button matching both GUID and ID is updated. It
                                // is also re-enabled and marked online, and the break stops the
                                // search there.
                                if (button.getGuid().equals(guid) && button.getEvent().equals(json.getString("ID"))) {
                                    button.setOnline(true);
                                    button.setDisable(false);
                                    button.setStatus(status);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * The base adapter is built without the list, so its own storage is empty; getCount and
     * getView read arr directly instead.
     */
    class MyAdapter extends ArrayAdapter<ButtonDetail> {
        private Activity context;
        private ArrayList<ButtonDetail> arr;
        private int resource;

        MyAdapter(Activity context, int resource, ArrayList<ButtonDetail> arr) {
            super(context, resource);
            this.context = context;
            this.resource = resource;
            this.arr = arr;
        }

        @Override
        public int getCount() {
            return arr.size();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when available, otherwise the row layout is inflated
            // without a parent.
            View row = convertView;
            LayoutInflater inflater = context.getLayoutInflater();

            if (row == null) {
                row = inflater.inflate(resource, null);
            }

            // The listeners below capture the name, event and position at bind time; a rename
            // redraws the list, which binds the rows again.
            final String name = arr.get(position).getName();
            final String event = arr.get(position).getEvent();
            TextView textView = row.findViewById(R.id.textViewName);
            Button btnPin = row.findViewById(R.id.buttonPin);
            ImageView imgView = row.findViewById(R.id.imageViewButton);
            // Opens the schedule screen for this button, passing its name, the device guid and
            // serial, and the button event as "idSwitch".
            row.findViewById(R.id.frameLayoutAlarm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), ScheduleActivity.class);
                    i.putExtra("name", name);
                    i.putExtra("guid", guid);
                    i.putExtra("serial", serial);
                    i.putExtra("idSwitch", event);
                    startActivity(i);
                }
            });

            btnPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips this row's pin flag from the list, saves it under the guid and the
                    // button's event, then redraws. For example, an unpinned row becomes pinned
                    // and is redrawn with the ic_unpin2 icon.
                    Boolean isPin = !(arr.get(position).getPin());
                    listDevices.saveIsPinByGuidAndEvent(guid, isPin, event);
                    arr.get(position).setPin(isPin);
                    notifyDataSetChanged();

                    changeStatus();
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAlertWithEditText(name, event, position);
                }
            });

            // The row image reflects the last known on/off status from storage or the socket
            // handlers.
            if (arr.get(position).getStatus()) {
                imgView.setImageResource(R.drawable.button_on);
            } else {
                imgView.setImageResource(R.drawable.button_off);
            }
            textView.setText(name);
            // Pinned rows show the unpin icon, so the icon shows what tapping it will do.
            if (arr.get(position).getPin()) {
                btnPin.setBackgroundResource(R.drawable.ic_unpin2);
            } else {
                btnPin.setBackgroundResource(R.drawable.ic_pin2);
            }

            return row;
        }
    }
}
