/*
 * Checks the native modules that React Native screens call and the two screens that host React
 * components. call looks up a module and its @ReactMethod by the names JavaScript uses and invokes
 * it on a plain host activity. Each test then checks the effect: the host finishing, the QR or
 * edit screen starting with the right extras, or a message reaching a device process through the
 * home server. Other tests check the flags EnterMainActivity starts MainActivity with, and that
 * the IR and schedule screens render their component with the intent extras as props.
 */
package vn.alsator.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.alsator.smarthome.activity.ActivityQRcodeDevice;
import vn.alsator.smarthome.activity.SwitchDetailActivity;
import vn.alsator.smarthome.activity.reactnative.IRActivity;
import vn.alsator.smarthome.activity.reactnative.ScheduleActivity;
import vn.alsator.smarthome.core.rnmodule.EnterMainActivity;
import vn.alsator.smarthome.core.rnmodule.IRActivityExtension;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own host and no started
     * intent or finishing state carries over.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        StandIns.reset();
    }

    /** Calls a module's @ReactMethod by the names that JavaScript uses, as the bridge does. */
    public static void call(Activity host, String guid, String module, String method, Object... args) throws Exception {
        // The modules are built anew on each call with the host, the name Remote and the given
        // guid, which is what the push methods pass on as extras.
        for (NativeModule m : new IRActivityExtension(host, "Remote", guid).createNativeModules(new ReactApplicationContext(host))) {
            if (!m.getName().equals(module)) continue;
            for (Method each : m.getClass().getMethods()) {
                // Takes the first public method with this name that carries @ReactMethod; args
                // must match its parameters or invoke throws.
                if (each.getName().equals(method) && each.isAnnotationPresent(ReactMethod.class)) {
                    each.invoke(m, args);
                    return;
                }
            }
        }
        // Reached only when no module or method matched, so the failure names both.
        throw new AssertionError(module + "." + method);
    }

    @Test
    public void exitFinishesTheHost() throws Exception {
        call(host, "G4", "DismissViewController", "exit");
        assertTrue(host.isFinishing());
    }

    @Test
    public void pushOpensTheQrScreen() throws Exception {
        call(host, "G4", "QRCodeViewController", "push");
        Intent qr = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityQRcodeDevice.class.getName(), qr.getComponent().getClassName());
        assertEquals("Remote", qr.getStringExtra("name"));
        assertEquals("G4", qr.getStringExtra("guid"));
    }

    @Test
    public void pushOpensTheEditScreen() throws Exception {
        call(host, "G4", "EditViewController", "push");
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(SwitchDetailActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("G4", edit.getStringExtra("guid"));
    }

    @Test
    public void sendReachesItsDeviceThroughTheHomeServer() throws Exception {
        StandIns.Node device = StandIns.device("1", "ICEG-S1", "--guid", "G9");
        // The payload has no GUID, yet device G9 must receive it, so the guid given to the
        // extension is what routes it; VALUE is a double, the form in which JavaScript numbers
        // reach native code.
        call(host, "G9", "SocketController", "send", "CONTROL", JavaOnlyMap.of("ID", "B1", "VALUE", 1.0));
        device.waitFor("switch B1 = 1");
    }

    @Test
    public void loggedOpensMainActivityClearingTheTask() {
        new EnterMainActivity(new ReactApplicationContext(host), host).logged();
        Intent main = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly these two, so the main screen starts in a new task that
        // replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void hostScreensShowTheirComponentWithTheExtrasAndBackFinishesThem() {
        host.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Intent ir = new Intent(host, IRActivity.class).putExtra("name", "Air").putExtra("type", 5).putExtra("guid", "G4")
                .putExtra("serial", "ICEG-IR").putExtra("state", true).putExtra("temp", 26);
        ReactRootView root = rootOf(Robolectric.buildActivity(IRActivity.class, ir).setup().get());
        assertEquals("IRActivity", root.getJSModuleName());
        // The component's props must equal the intent extras, compared through the Bundle's text
        // form.
        assertEquals(ir.getExtras().toString(), root.getAppProperties().toString());
        assertTrue(root.getReactInstanceManager().getPackages().stream().anyMatch(p -> p instanceof IRActivityExtension));

        Intent schedule = new Intent(host, ScheduleActivity.class).putExtra("name", "Lamp").putExtra("guid", "G7")
                .putExtra("serial", "SG7").putExtra("idSwitch", "B2");
        ActivityController<ScheduleActivity> screen = Robolectric.buildActivity(ScheduleActivity.class, schedule).setup();
        assertEquals("ScheduleActivity", rootOf(screen.get()).getJSModuleName());
        assertEquals(schedule.getExtras().toString(), rootOf(screen.get()).getAppProperties().toString());
        // Back must finish the schedule screen; the controller then runs the rest of the lifecycle
        // so the screen is torn down.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /**
     * The ReactRootView is read as the first child of the activity's content frame.
     */
    static ReactRootView rootOf(Activity activity) {
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
