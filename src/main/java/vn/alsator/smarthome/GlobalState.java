package vn.alsator.smarthome;

import android.app.Application;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import vn.alsator.smarthome.core.SocketIO;

/**
 * The application: it opens the one shared connection to the home server when the app starts, and
 * every screen sends through it.
 */
public class GlobalState extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SocketIO.socket.begin();
    }

    public Socket getSocket() {
        return SocketIO.socket.getSocket();
    }

    public void sendData(String event, JSONObject data) {
        SocketIO.socket.sendData(event, data);
    }

    /**
     * Asks the home server for this device's status; the answer arrives as an "STT" event.
     */
    public void checkStatus(String guid) {
        JSONObject json = new JSONObject();
        try {
            json.put("GUID", guid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendData("STT", json);
    }
}
