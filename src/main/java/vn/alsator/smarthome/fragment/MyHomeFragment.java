/*
 * Shows a home screen with two grids, pinned devices read from the cached device list and
 * quick-control switch buttons, and keeps both in step with live socket events. onCreateView binds
 * the views and adapters, then setEvent attaches the click handlers, reloadDevices fills the
 * device list and hides empty sections, and onListenerSocket registers four socket listeners that
 * onDestroyView removes again. The listeners change arrDevice and arrayButton only inside
 * runOnUiThread and then notify the matching adapter. A switch tap sends a CONTROL message and
 * disables that button until an STT or CONTROL event for the same GUID enables it again.
 */
package vn.alsator.smarthome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.GlobalState;
import vn.alsator.smarthome.R;
import vn.alsator.smarthome.activity.DeviceActivity;
import vn.alsator.smarthome.activity.reactnative.IRActivity;
import vn.alsator.smarthome.adapter.DeviceGridAdapter;
import vn.alsator.smarthome.adapter.SwitchGridAdapter;
import vn.alsator.smarthome.core.Constant;
import vn.alsator.smarthome.core.ExpandableHeightGridView;
import vn.alsator.smarthome.core.ListDevices;
import vn.alsator.smarthome.object.ButtonDetail;
import vn.alsator.smarthome.object.DeviceDetail;
import vn.alsator.smarthome.object.SocketControl;

public class MyHomeFragment extends Fragment {

    private GlobalState state;
    private Activity activity;
    private Socket mSocket;
    /**
     * Kept as fields so onDestroyView can pass the same instances to off; a listener that is not
     * stored could not be unregistered.
     */
    private Emitter.Listener onDisconnect, onLostConnection, onStt, onControl;
    private ExpandableHeightGridView gridView, gridViewSwitch;
    private View viewDevice, viewControl;
    private TextView nodata;
    /**
     * Cleared and refilled in place by reloadDevices, never reassigned, so it stays the instance
     * given to the DeviceGridAdapter.
     */
    private ArrayList<DeviceDetail> arrDevice = new ArrayList<>();
    private DeviceGridAdapter adapter;
    /**
     * This initial empty list is replaced in onCreateView by the ListDevices result before
     * adapterSwitch is built.
     */
    private ArrayList<ButtonDetail> arrayButton = new ArrayList<>();
    private SwitchGridAdapter adapterSwitch;

    /**
     * The section number is stored under "index" in the arguments; nothing in this class reads it
     * back.
     */
    public static MyHomeFragment newInstance(int sectionNumber) {
        MyHomeFragment fragment = new MyHomeFragment();
        Bundle args = new Bundle();
        args.putInt("index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();
        if (activity != null) {
            // The application context is cast to GlobalState, which supplies the shared socket
            // used both for listening here and for sending through state.sendData.
            state = (GlobalState) activity.getApplicationContext();
            mSocket = state.getSocket();
        }

        View rootView = inflater.inflate(R.layout.fragment_my_home, container, false);

        gridView = rootView.findViewById(R.id.gridView);
        gridViewSwitch = rootView.findViewById(R.id.gridViewSwitch);
        nodata = rootView.findViewById(R.id.textview_nodata);
        viewDevice = rootView.findViewById(R.id.viewDevice);
        viewControl = rootView.findViewById(R.id.viewQuickControl);

        adapter = new DeviceGridAdapter(activity, R.layout.my_grid_device, arrDevice);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);

        ListDevices listDevices = new ListDevices(activity);
        arrayButton = listDevices.getListButton();
        adapterSwitch = new SwitchGridAdapter(activity, R.layout.my_grid_button, arrayButton);
        gridViewSwitch.setExpanded(true);
        gridViewSwitch.setAdapter(adapterSwitch);

        // The order matters: both adapters must exist before reloadDevices calls
        // notifyDataSetChanged and before any socket listener can fire. arrayButton must also be
        // loaded first, because hiddenObjects checks both lists.
        setEvent();

        reloadDevices();

        onListenerSocket();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The socket comes from the application state and outlives this view, so the exact
        // listener instances registered in onListenerSocket are removed here. Otherwise they would
        // keep updating adapters of a destroyed view.
        mSocket.off("disconnect", onDisconnect);
        mSocket.off("LOST_CONNECTION", onLostConnection);
        mSocket.off("STT", onStt);
        mSocket.off("CONTROL", onControl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // type 5 devices are IR remotes
                if (arrDevice.get(position).getType() != 5) {
                // Devices of every other type open DeviceActivity with only their id, name and
                // type.
                deviceActivity(arrDevice.get(position).getId(), arrDevice.get(position).getName(), arrDevice.get(position).getType());
                }
                else{
                onPressIR(position);
        }}});
gridViewSwitch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap does nothing unless the button is online and not already waiting. Setting disable
        // blocks repeated taps until an STT or CONTROL event for this GUID clears it.
        if (arrayButton.get(position).getOnline() && !arrayButton.get(position).getDisable()) {
        arrayButton.get(position).setDisable(true);
        Constant.getVibrator(activity);
        // Toggles the current state: a button that is on sends 0, and one that is off sends 1.
        int status = arrayButton.get(position).getStatus() ? 0 : 1;
        SocketControl socketControl = new SocketControl();
        socketControl.setGUID(arrayButton.get(position).getGuid());
        socketControl.setID(arrayButton.get(position).getEvent());
        socketControl.setVALUE(status);
        // The SocketControl is serialized to a JSON string by Gson, then turned into a JSONObject
        // because state.sendData takes that type.
        JSONObject obj = Constant.toJsonObject(new Gson().toJson(socketControl));
        state.sendData("CONTROL",obj);
        }
        }
        });
        gridViewSwitch.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the owning device's screen, using the switch's GUID and
                // switch name rather than a device tile.
                deviceActivity(arrayButton.get(position).getGuid(), arrayButton.get(position).getSwitchName(), arrayButton.get(position).getType());
                return true;
            }
        });
    }

    /**
     * IR remotes also get serial, online state and temperature. These are the last values the STT
     * listener stored on the tile, or the defaults set in reloadDevices if none has arrived.
     */
    private void onPressIR(int position) {
        Intent activityChange = new Intent(activity, IRActivity.class);
        activityChange.putExtra("name", arrDevice.get(position).getName());
        activityChange.putExtra("type", arrDevice.get(position).getType());
        activityChange.putExtra("guid", arrDevice.get(position).getId());
        activityChange.putExtra("serial", arrDevice.get(position).getSerial());
        activityChange.putExtra("state", arrDevice.get(position).getOnline());
        activityChange.putExtra("temp", arrDevice.get(position).getTemp());
        startActivity(activityChange);
    }

    private void deviceActivity(String guid, String name, int type){
        Intent activityChange = new Intent(activity, DeviceActivity.class);
        activityChange.putExtra("name", name);
        activityChange.putExtra("type", type);
        activityChange.putExtra("guid", guid);
        startActivity(activityChange);
    }

    private void reloadDevices() {
        // Only entries with isPin true become tiles, and each starts offline until STT or CONTROL
        // marks it online. For example, a cache of two entries with isPin true and false yields
        // one tile. A JSONException, such as a missing key in one entry, stops the loop. Tiles
        // parsed before it stay in the list, but notifyDataSetChanged is skipped, while
        // hiddenObjects still runs.
        if (arrDevice.size() > 0) arrDevice.clear();

        ListDevices devices = new ListDevices(activity);
        String jDev = devices.getCacheDevices();
        try {
            JSONArray arrDev = new JSONArray(jDev);
            for (int i = 0; i < arrDev.length(); i++) {
                JSONObject object = arrDev.getJSONObject(i);
                boolean isPin = object.getBoolean("isPin");
                if (isPin) {
                    DeviceDetail item = new DeviceDetail();
                    item.setName(object.getString("name"));
                    item.setId(object.getString("guid"));
                    item.setOnline(false);
                    item.setType(object.getInt("type"));
                    item.setPin(object.getBoolean("isPin"));
                    arrDevice.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hiddenObjects();
    }

    private void onListenerSocket() {
        // On disconnect every tile is marked offline and every switch offline and off. Disable
        // flags are left as they are.
        mSocket.on("disconnect", onDisconnect = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceDetail item : arrDevice) {
                            item.setOnline(false);
                        }

                        for (ButtonDetail item : arrayButton) {
                            item.setOnline(false);
                            item.setStatus(false);
                        }
                        adapterSwitch.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        mSocket.on("LOST_CONNECTION", onLostConnection = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument is taken as the GUID string. Only the first matching
                        // tile is updated, and checkStatus is asked only when such a tile exists.
                        // Every matching button is set offline, since one device can own several
                        // switches.
                        String sGUID = args[0].toString();
                        for (DeviceDetail item : arrDevice) {
                            if (item.getId().equals(sGUID)) {
                                item.setOnline(false);
                                adapter.notifyDataSetChanged();
                                state.checkStatus(sGUID);
                                break;
                            }
                        }

                        for (ButtonDetail item : arrayButton) {
                            if (item.getGuid().equals(sGUID)) {
                                item.setOnline(false);
                                item.setStatus(false);
                            }
                        }
                        adapterSwitch.notifyDataSetChanged();
                    }

                });
            }
        });

        mSocket.on("STT", onStt = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Events without arguments are ignored. GUID and SERIAL are required,
                            // and a missing one throws and is caught below, leaving both lists
                            // unchanged.
                            if (args.length == 0) return;
                            JSONObject object = new JSONObject(args[0].toString());
                            String sGUID = object.getString("GUID");
                            String serial = object.getString("SERIAL");
                            for (DeviceDetail item : arrDevice) {
                                if (item.getId().equals(sGUID)) {
                                    item.setOnline(true);
                                    item.setSerial(serial);
                                    // TEMP is optional, so a tile keeps its previous temperature
                                    // when the event lacks it.
                                    if (object.has("TEMP")) {
                                        item.setTemp(object.getDouble("TEMP"));
                                    }

                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                            for (ButtonDetail item : arrayButton) {
                                if (item.getGuid().equals(sGUID)) {
                                    item.setOnline(true);
                                    item.setDisable(false);
                                    // Each FEATURE entry is matched to buttons by comparing its ID
                                    // with the button's event, and VALUE 1 means on while any
                                    // other value means off. For example, a FEATURE entry with ID
                                    // "2" and VALUE 1 turns on the button whose event is "2".
                                    // Without FEATURE, checkStatus is called once per matching
                                    // button.
                                    if (object.has("FEATURE")) {
                                        JSONArray arrFeatures = object.getJSONArray("FEATURE");
                                        for (int i = 0; i < arrFeatures.length(); i++) {
                                            JSONObject obj = arrFeatures.getJSONObject(i);
                                            if (obj.getString("ID").equals(item.getEvent())) {
                                                item.setStatus(obj.getInt("VALUE") == 1);
                                            }
                                        }
                                    } else {
                                        state.checkStatus(sGUID);
                                    }
                                }
                            }
                            adapterSwitch.notifyDataSetChanged();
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
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Messages without a GUID are dropped. VALUE is turned into an on/off
                            // flag by Constant.getIsOnOff.
                            JSONObject object = new JSONObject(args[0].toString());
                            if (!object.has("GUID")) return;
                            String sGUID = object.getString("GUID");
                            boolean isOnOff = Constant.getIsOnOff(object.getInt("VALUE"));

                            for (ButtonDetail item : arrayButton) {
                                // Only the first button matching both GUID and ID is updated. A
                                // missing ID throws and ends the handler before any tile is
                                // touched.
                                if (item.getGuid().equals(sGUID) && item.getEvent().equals(object.getString("ID"))) {
                                    item.setOnline(true);
                                    item.setDisable(false);
                                    item.setStatus(isOnOff);
                                    adapterSwitch.notifyDataSetChanged();
                                    break;
                                }
                            }

                            // Any CONTROL event for a device also proves it is reachable, so its
                            // tile is marked online.
                            for (DeviceDetail item : arrDevice) {
                                if (item.getId().equals(sGUID)) {
                                    item.setOnline(true);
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

    private void hiddenObjects() {
        // When both lists are empty, only the no-data text shows. Otherwise each empty section is
        // hidden, with its header set to GONE so the layout collapses. This method never makes a
        // grid visible again.
        if (arrayButton.size() == 0 && arrDevice.size() == 0) {
            nodata.setVisibility(View.VISIBLE);
            gridViewSwitch.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.INVISIBLE);
            viewDevice.setVisibility(View.INVISIBLE);
            viewControl.setVisibility(View.INVISIBLE);
        } else {
            if (arrayButton.size() == 0) {
                gridViewSwitch.setVisibility(View.INVISIBLE);
                viewControl.setVisibility(View.GONE);
            }

            if (arrDevice.size() == 0) {
                gridView.setVisibility(View.INVISIBLE);
                viewDevice.setVisibility(View.GONE);
            }
        }
    }
}
