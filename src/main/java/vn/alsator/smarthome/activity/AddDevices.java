/*
 * Finds nearby device access points, joins the chosen one and hands it the home Wi-Fi credentials
 * over TCP. The one receiver bc first listens for scan results and keeps SSIDs with one of three
 * prefixes in arrWifi, which backs the list. A tap re-registers bc for network-state changes only,
 * replaces any saved entry for that SSID with an open one and connects. Once connected,
 * ConnectTask runs TcpClient: a CONFIRM reply sends the credentials with a fresh guid, and a
 * TYPE_DEVICES reply saves the device into the ListDevices cache and finishes with RESULT_OK.
 */
package vn.alsator.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.R;
import vn.alsator.smarthome.TcpClient;
import vn.alsator.smarthome.core.ListDevices;
import vn.alsator.smarthome.object.WifiDetail;

public class AddDevices extends AppCompatActivity {
    /**
     * Holds the scan results that passed the prefix filter; the adapter is built over this same
     * list, so it is cleared and refilled in place and never replaced.
     */
    private ArrayList<WifiDetail> arrWifi = new ArrayList<>();
    private ListView lv;
    private ProgressBar progressBar;
    private TextView txtvNodata, txtvStatus;
    private WifiManager wifi;
    private BroadcastReceiver bc;
    private TcpClient mTcpClient;
    /**
     * SSID is the device access point picked in the list; guid is generated in sendDataToESP and
     * later written into the saved device entry.
     */
    private String SSID, guid;
    private Adapter adapter;
    /**
     * Reset to false before each connect attempt so that only the first connected event of that
     * attempt starts ConnectTask.
     */
    private boolean isJoined;
    /**
     * Only networks whose SSID starts with one of these prefixes are listed, e.g. "SHOME-01" is
     * kept and "HomeNet" is dropped.
     */
    private static final String ICEWifiFirstName = "ICEG", ICEWifiFirstName2 = "SHOME", ICEWifiFirstName3 = "VEKAZ";
    // ^^^^ cau truc firmware ESP ^^^^
    //================= LAYOUT ==================//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_devices);
        initUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every filter bc was registered with, then stops any TCP session still open.
        unregisterReceiver(bc);
        if (mTcpClient != null)
            mTcpClient.stopClient();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_device_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reload) {
            hiddenObjects();
            stopScanWifi();
            // Unregistering first drops whatever filter bc held, including the network-state one
            // added by connectWifi, so afterwards it hears scan results only.
            registerReceiver(bc, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            scanWifi();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Renders each WifiDetail as one row of the given layout, setting only its SSID text, and
     * reuses rows through convertView.
     */
    class Adapter extends ArrayAdapter<WifiDetail> {

        private Activity context;
        private int resource;
        ArrayList<WifiDetail> arr;


        Adapter(Activity context, int resource, ArrayList<WifiDetail> arr) {

            super(context, resource, arr);

            this.context = context;

            this.resource = resource;

            this.arr = arr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = context.getLayoutInflater().inflate(resource, null);


            ((TextView) convertView.findViewById(R.id.a)).setText(arr.get(position).getSSID());

            return convertView;
        }
    }


    //================= FUNCTION ==================//
    private void scanWifi() {
        // Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in bc, which refills the list.
        wifi.startScan();
    }

    private void initUI() {
        lv = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        txtvNodata = findViewById(R.id.textView);
        txtvStatus = findViewById(R.id.textview_status);
        // The adapter shares arrWifi, so bc only has to refill that list and call
        // notifyDataSetChanged.
        adapter = new Adapter(this, R.layout.my_list_sample2, arrWifi);
        lv.setAdapter(adapter);
        hiddenObjects();
        setToolbar();
        setEvent();
        setWifiScan();
    }

    private void setWifiScan() {
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager, bc is never created or registered and no scan starts.
        if (wifi == null)
            Toast.makeText(getApplicationContext(), "Thiết bị không hỗ trợ Wifi", Toast.LENGTH_LONG).show();
        else {
            if (!wifi.isWifiEnabled()) {
                Toast.makeText(getApplicationContext(), "Đang bật Wifi...", Toast.LENGTH_LONG).show();
                wifi.setWifiEnabled(true);
            }
            createBroadcast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(bc, intentFilter);
            scanWifi();
        }
    }

    private void createBroadcast() {
        // One receiver serves both phases; which branch runs depends on the filter bc is
        // registered with at the time.
        bc = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // The state replayed on registering is the network left behind, and the
                    // device is joined only once.
                    if (networkInfo.isConnected() && !isInitialStickyBroadcast() && !isJoined) {
                        isJoined = true;
                        // Waits one second after the connected event, then opens the TCP session
                        // on a background thread through ConnectTask.
                        new CountDownTimer(1000, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                new ConnectTask().execute("");
                            }
                        }.start();
                    }
                } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    // Each scan replaces the list rather than appending to it, so an access point
                    // that has gone out of range drops out.
                    arrWifi.clear();
                    for (ScanResult r : wifi.getScanResults()) {
                        String wifiName = r.SSID;
                        if (wifiName.startsWith(ICEWifiFirstName) || wifiName.startsWith(ICEWifiFirstName2) || wifiName.startsWith(ICEWifiFirstName3))
                            arrWifi.add(new WifiDetail(wifiName));
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the progress bar and the status text, and shows the no-data text when
                    // no SSID matched.
                    showObjects();
                }
            }
        };
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(getString(R.string.add_device));
    }

    private void setEvent() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hiddenObjects();
                txtvStatus.setVisibility(View.VISIBLE);
                txtvStatus.setText(getString(R.string.connecting));
                // Stores the tapped SSID in the field that connectWifi and forgetSSID read.
                SSID = arrWifi.get(i).getSSID();
                connectWifi();
            }
        });
    }

    private void connectWifi() {
        // Unregistering before registering for NETWORK_STATE_CHANGED_ACTION means bc stops
        // handling scan results and handles connection events only.
        stopScanWifi();
        isJoined = false;
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(bc, intentFilter2);
        // Removing a saved entry with the same SSID first keeps addNetwork from leaving a second
        // configuration for that network.
        forgetSSID();
        //New ssid
        WifiConfiguration wc = new WifiConfiguration();
        // WifiConfiguration expects a literal SSID wrapped in double quotes, e.g. SHOME-01 becomes
        // "SHOME-01"; KeyMgmt.NONE marks it as an open network with no password.
        wc.SSID = "\"" + SSID + "\"";
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        //Them ssid moi
        int netId = wifi.addNetwork(wc);
        //Dieu khien ssid mong muon
        wifi.disconnect();
        // Passing true disables the other configured networks so the phone joins this one; the
        // outcome reaches bc as a network-state broadcast.
        wifi.enableNetwork(netId, true);
        wifi.reconnect();
    }


    private void forgetSSID() {
        // ssid cu
        for (WifiConfiguration i : wifi.getConfiguredNetworks()) {
            // Matches on the same quoted form that connectWifi stores and removes only the first
            // match.
            String ssid = "\"" + SSID + "\"";
            if (i.SSID.equals(ssid)) {
                wifi.removeNetwork(i.networkId);
                break;
            }
        }
    }

    private void stopScanWifi() {
        unregisterReceiver(bc);
    }

    private void hiddenObjects() {
        lv.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        txtvNodata.setVisibility(View.INVISIBLE);
    }

    private void showObjects() {
        lv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        txtvStatus.setVisibility(View.GONE);
        txtvStatus.setText("");
        if (arrWifi.size() != 0)
            txtvNodata.setVisibility(View.INVISIBLE);
        else
            txtvNodata.setVisibility(View.VISIBLE);
    }

    private String getName(int count) {
        // Turns a zero-based index into a one-based label: count 0 gives the switch string
        // followed by " 1".
        return getString(R.string._switch) + " " + String.valueOf((count + 1));
    }


    /**
     * Reads the home network credentials from the ICE_CACHE preferences, empty strings if unset,
     * and pairs them with a new uppercase UUID kept in guid. The local SSID shadows the field,
     * which still names the device access point. The JSON is framed by a leading \b and a trailing
     * \r. When mTcpClient is null nothing is sent, but guid is still replaced.
     */
    private void sendDataToESP() throws JSONException {
        SharedPreferences sharedPreferences = getSharedPreferences("ICE_CACHE", Context.MODE_PRIVATE);
        String SSID = sharedPreferences.getString("SSID_WIFI", "");
        String PASSWORD = sharedPreferences.getString("PASSWORD_WIFI", "");
        guid = UUID.randomUUID().toString().toUpperCase();
        String message = new JSONObject().put("SSID", SSID).put("PASSWORD", PASSWORD).put("GUID", guid).toString();
        if (mTcpClient != null)
            mTcpClient.sendMessage("\b" + message + "\r");
    }

    private class ConnectTask extends AsyncTask<String, String, TcpClient> {
        @Override
        protected TcpClient doInBackground(String... message) {

            // Each received message goes through publishProgress so onProgressUpdate handles it on
            // the UI thread; mTcpClient is assigned here on the background thread and read on the
            // UI thread.
            mTcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    publishProgress(message);
                }
            });
            mTcpClient.run();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is used; a message that is not JSON throws and is logged by the
            // outer catch, and JSON without an ID is ignored.
            String value = values[0];
            Log.i("MESSAGE", value);
            try {
                JSONObject obj = new JSONObject(value);
                if (!obj.has("ID")) return;
                if (obj.getString("ID").equals("CONFIRM")) {
                    // A false VALUE sends nothing and leaves the status text unchanged.
                    if (obj.getBoolean("VALUE")) {
                        sendDataToESP();
                        txtvStatus.setText(getString(R.string.sending));
                    }
                } else if (obj.getString("ID").equals("TYPE_DEVICES")) {
                    // The session ends as soon as the device reports its type, and the new entry
                    // is appended to the cached device array.
                    mTcpClient.stopClient();
                    ListDevices mListDevices = new ListDevices(getBaseContext());
                    String strCache = mListDevices.getCacheDevices();
                    try {
                        JSONArray arrCache = new JSONArray(strCache);
                        JSONObject objCache = new JSONObject();
                        String serial = obj.getString("SERIAL");
                        // The stored serial is the part after a single dash: "AB-123" gives "123",
                        // "123" stays "123", and a value with two or more dashes leaves it empty;
                        // name keeps the full string.
                        String[] deviceName = serial.split("-");
                        String TH_SERIAL = "";
                        if (deviceName.length == 2) {
                            TH_SERIAL = deviceName[1];
                        } else if (deviceName.length == 1) {
                            TH_SERIAL = deviceName[0];
                        }
                        // "IR" maps to type 5; any other VALUE is read as an int, e.g. "3" gives
                        // 3.
                        int type = obj.getString("VALUE").equals("IR") ? 5 : obj.getInt("VALUE");
                        objCache.put("guid", guid);
                        objCache.put("name", serial);
                        objCache.put("serial", TH_SERIAL);
                        objCache.put("type", type);
                        objCache.put("isPin", false);

                        if (obj.has("VALUE")) {
                            // Type 5 gets no button entries; any other type is the button count,
                            // e.g. type 3 yields events B1, B2 and B3 named by getName(0) to
                            // getName(2).
                            int count = type == 5 ? 0 : type;
                            JSONArray arrData = new JSONArray();
                            for (int i = 0; i < count; i++) {
                                JSONObject objData = new JSONObject();
                                objData.put("event", "B" + (i + 1));
                                objData.put("name", getName(i));
                                objData.put("isPin", false);

                                arrData.put(objData);
                            }
                            objCache.put("data", arrData);
                        }
                        arrCache.put(objCache);
                        mListDevices.saveCacheDevices(arrCache);
                        Log.i("STATUS", arrCache.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached even if building the entry failed, since the inner catch handles
                    // those errors, so the caller receives RESULT_OK either way.
                    Toast.makeText(AddDevices.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
