package vn.alsator.smarthome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import vn.alsator.smarthome.core.Constant;
import vn.alsator.smarthome.core.SocketIO;

/**
 * Starts the stand-ins of stubs/ on this machine, at the addresses that the settings socket.domain
 * and device.address give the app, and idles the main looper while their answers arrive.
 */
public final class StandIns {
    private static Node homeServer;
    private static final List<Node> devices = new ArrayList<>();

    public static synchronized void startHomeServer() {
        if (homeServer == null) {
            homeServer = new Node("home-server.js", String.valueOf(URI.create(Constant.SOCKET_DOMAIN).getPort()));
            homeServer.waitFor("listening");
        }
    }

    /** A switch device stand-in: type 1 to 4 or IR, its serial, then --guid GUID if already set up, to wait until it has joined; its options come before the defaults, so they count. */
    public static Node device(String type, String serial, String... more) {
        startHomeServer();
        List<String> args = new ArrayList<>(Arrays.asList(type, serial));
        args.addAll(Arrays.asList(more));
        args.addAll(Arrays.asList("--server", Constant.SOCKET_DOMAIN,
                "--setup-port", System.getProperty("device.address").split(":")[1], "--interval", "1000"));
        Node device = new Node("switch-device.js", args.toArray(new String[0]));
        devices.add(device);
        if (args.contains("--guid")) device.waitFor("joined the home server");
        return device;
    }

    /** Idles the main looper until the condition holds, and once more for what was posted meanwhile; fails after fifteen seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Writes a device cache: each device as guid, name, type, isPin, then its pinned flags per button. */
    public static void cache(android.content.Context context, Object[]... devices) throws Exception {
        JSONArray array = new JSONArray();
        for (Object[] d : devices) {
            JSONArray data = new JSONArray();
            for (int i = 4; i < d.length; i++) {
                data.put(new JSONObject().put("event", "B" + (i - 3)).put("name", "Switch " + (i - 3)).put("isPin", d[i]));
            }
            array.put(new JSONObject().put("guid", d[0]).put("name", d[1]).put("serial", "S" + d[0]).put("type", d[2])
                    .put("isPin", d[3]).put("data", data));
        }
        new vn.alsator.smarthome.core.ListDevices(context).saveCacheDevices(array);
    }

    /** Types the texts into the latest dialog's text fields, in order, and presses the given button. */
    public static void answer(int button, String... texts) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        editTexts(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            editTexts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    public static Node homeServer() {
        startHomeServer();
        return homeServer;
    }

    /** Stops the devices and drops the socket listeners that the test's screens left. */
    public static void reset() {
        for (Node device : devices) device.stop();
        devices.clear();
        SocketIO.socket.getSocket().off();
    }

    /** A node process of stubs/, its output lines collected. */
    public static class Node {
        private final Process process;
        private final List<String> lines = new ArrayList<>();

        Node(String script, String... args) {
            List<String> command = new ArrayList<>(Arrays.asList("node", script));
            command.addAll(Arrays.asList(args));
            try {
                process = new ProcessBuilder(command).directory(new File("stubs")).redirectErrorStream(true).start();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (java.io.IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Waits for an output line holding the text, and returns it. */
        public String waitFor(String text) {
            idleUntil(() -> !lines(text).isEmpty());
            return lines(text).get(0);
        }

        public List<String> lines(String text) {
            List<String> found = new ArrayList<>();
            synchronized (lines) {
                for (String line : lines) if (line.contains(text)) found.add(line);
            }
            return found;
        }

        public void stop() {
            process.destroy();
        }
    }
}
