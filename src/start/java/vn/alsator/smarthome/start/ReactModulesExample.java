package vn.alsator.smarthome.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.alsator.smarthome.ReactModulesTest.call;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.alsator.smarthome.StandIns;
import vn.alsator.smarthome.core.rnmodule.EnterMainActivity;

/**
 * Does JavaScript's part for the React Native modules, under Robolectric, with the stand-ins of
 * stubs/ running: calls each @ReactMethod by its JavaScript names on a host activity, as the IR
 * screen's JavaScript would, and prints what each did.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactModulesExample {

    static void started(String call, Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println(call + " started " + intent.getComponent().getShortClassName()
                + " with " + intent.getExtras() + ", flags 0x" + Integer.toHexString(intent.getFlags()));
    }

    @Test
    public void example() throws Exception {
        StandIns.Node device = StandIns.device("1", "ICEG-S1", "--guid", "G9");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        call(host, "G9", "QRCodeViewController", "push");
        started("QRCodeViewController.push()", host);
        call(host, "G9", "EditViewController", "push");
        started("EditViewController.push()", host);
        call(host, "G9", "SocketController", "send", "CONTROL", JavaOnlyMap.of("ID", "B1", "VALUE", 1.0));
        System.out.println("SocketController.send(\"CONTROL\", {ID: \"B1\", VALUE: 1}):");
        System.out.println("  home server: " + StandIns.homeServer().waitFor("app CONTROL {\"ID\":\"B1\""));
        System.out.println("  device: " + device.waitFor("switch B1 = 1"));
        call(host, "G9", "DismissViewController", "exit");
        System.out.println("DismissViewController.exit() finished the host: " + host.isFinishing());
        new EnterMainActivity(new ReactApplicationContext(host), host).logged();
        started("EnterMainActivity.logged()", host);
        StandIns.reset();
    }
}
