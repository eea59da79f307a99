package vn.alsator.smarthome;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP link to a new device on its setup port, while the phone is joined to the device's own
 * access point. run() blocks, handing each line the device sends to the listener, until
 * stopClient() or the device closes the link.
 */
public class TcpClient {

    /**
     * The device's setup address, host:port. The system property "device.address" sets it; the
     * default is the address that the device's own access point gives it.
     */
    public static final String DEFAULT_ADDRESS = "192.168.4.1:8080";

    private OnMessageReceived mMessageListener;
    private volatile boolean mRun = false;
    private volatile Socket mSocket;

    public TcpClient(OnMessageReceived listener) {
        mMessageListener = listener;
    }

    /**
     * Writes the message on a thread of its own, since the caller is the main thread.
     */
    public void sendMessage(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mSocket == null) return;
                try {
                    OutputStream out = mSocket.getOutputStream();
                    out.write(message.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    Log.e("TCP", "send failed", e);
                }
            }
        }).start();
    }

    public void stopClient() {
        mRun = false;
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            Log.e("TCP", "close failed", e);
        }
    }

    public void run() {
        mRun = true;
        String[] address = System.getProperty("device.address", DEFAULT_ADDRESS).split(":");
        try (Socket socket = new Socket(address[0], Integer.parseInt(address[1]))) {
            mSocket = socket;
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (mRun && (line = in.readLine()) != null) {
                mMessageListener.messageReceived(line);
            }
        } catch (IOException e) {
            Log.e("TCP", "connection failed", e);
        }
    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }
}
