/*
 * Wraps one Socket.IO client for Constant.SOCKET_DOMAIN, reached through the static instance
 * socket; begin attaches a connect logger and opens the connection, and sendData emits through
 * that client.
 */
package vn.alsator.smarthome.core;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class SocketIO {
    public static SocketIO socket = new SocketIO();
    private Socket mSocket;

    public SocketIO() {
        try {
            IO.Options option = new IO.Options();
            // forceNew gives this instance its own connection instead of sharing one with other
            // sockets to the same host, and reconnection lets the client retry after the link
            // drops.
            option.forceNew = true;
            option.reconnection = true;
            mSocket = IO.socket(Constant.SOCKET_DOMAIN, option);
        } catch (URISyntaxException e) {
        }
    }

    public  void begin() {
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.i("connect", "Successful connection!!!");
            }
        });
        mSocket.connect();
    }

    public Socket getSocket() {
        return mSocket;
    }

    public void sendData(String event, Object... arg){
        mSocket.emit(event, arg);
    }
}
