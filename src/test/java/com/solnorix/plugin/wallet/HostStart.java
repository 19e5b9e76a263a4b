/*
 * Starts the wallet server replacement from a data file and launches one plug-in screen the way
 * the host does. It then prints which activity ends up on top, with its texts, and writes a PNG of
 * that screen. HostRun owns both the server and the screen, so serve has to come before launch.
 * texts and png are only called when a screen was reached. end runs in the finally block, so the
 * server is shut down even when launching or rendering throws.
 */
package com.solnorix.plugin.wallet;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.solnorix.plugin.wallet.server.WalletServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Paths;

/**
 * The start command (README): starts the wallet server replacement and the plug-in as the host
 * does, prints the screen reached and its texts, and writes a PNG of it. Not a test: surefire's
 * default run does not pick this class; run it with {@code mvn -B -q test -Dtest=HostStart}.
 * Options (-D): data (the server's data file), sid and st (default: the data file's first
 * session), start_mode and pay_params (the cashier), activity (a screen that the host starts
 * directly, e.g. GatheringActivity, instead of PluginBridgeActivity), png (where the PNG goes),
 * wallet.host.session (what the host's sign-in answers, e.g. {"sid":10001,"st":"st-10001"}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostStart {

    @Test
    public void start() throws Exception {
        // Without -Ddata the server loads WalletServer.DEFAULT_DATA_FILE.
        String data = System.getProperty("data", WalletServer.DEFAULT_DATA_FILE);
        HostRun host = new HostRun();
        WalletServer server = host.serve(Paths.get(data));
        try {
            String sid = System.getProperty("sid");
            String st = System.getProperty("st");
            // Only a missing sid triggers the fallback, and then both sid and st come from the
            // first session in the server's state, overriding any -Dst given alone. A sid given
            // without st passes st as null, and an empty sessions list makes get(0) throw.
            if (sid == null) {
                sid = server.state().list("sessions").get(0).getAsJsonObject().get("sid").getAsString();
                st = server.state().list("sessions").get(0).getAsJsonObject().get("st").getAsString();
            }
            String startMode = System.getProperty("start_mode");
            String payParams = System.getProperty("pay_params");
            // The activity name is resolved against the manifest, so a simple name like
            // GatheringActivity works. start_mode and pay_params go to launch as key/value pairs
            // and may be null when unset.
            Activity screen = host.launch(screen(System.getProperty("activity", "PluginBridgeActivity")), sid, st,
                    "start_mode", startMode, "pay_params", payParams);

            // launch returns null when the plug-in finished without leaving a screen, and then
            // nothing is printed or rendered.
            System.out.println("== screen reached: " + (screen == null ? "none (the plug-in closed)" : screen.getClass().getName()));
            if (screen != null) {
                for (String text : host.texts()) {
                    // Multi-line texts are joined with " / " so that each text stays on one output
                    // line.
                    System.out.println("   " + text.replace("\n", " / "));
                }
                // Without -Dpng the image goes under -Dbuild.dir, or under target when that is
                // unset, giving target/host-start.png.
                File png = new File(System.getProperty("png",
                        System.getProperty("build.dir", "target") + "/host-start.png"));
                host.png(png);
                System.out.println("== PNG: " + png.getAbsolutePath());
            }
        } finally {
            host.end();
        }
    }

    /**
     * A screen of the manifest, by its full or simple class name.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // A name matches exactly or as the part after the last dot, so a simple name picks the
            // first manifest activity whose class ends with it.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        // Reached only when no declared activity matches, for example a misspelt -Dactivity.
        throw new IllegalArgumentException("no screen " + name + " in the manifest");
    }
}
