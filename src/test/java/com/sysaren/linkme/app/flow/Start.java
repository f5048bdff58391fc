package com.sysaren.linkme.app.flow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sysaren.linkme.app.flow.ui.AppFlowListActivity;
import com.sysaren.linkme.app.flow.ui.MoreFlowAppActivity;
import com.sysaren.linkme.app.flow.ui.PinganFlowActivity;
import com.sysaren.linkme.host.HostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the module in its host. `mvn test -Pstart [-Dscreen=...] [-Dlinkme.user=...]`
 * opens the flow tab, or the screen named by `screen`, prints the texts it shows and writes
 * target/screen-NAME.png.
 */
public class Start extends FlowTestBase {
    /** Read before the base class signs in its default user. */
    private static final String USER = System.getProperty("linkme.user", "s-1001");

    /**
     * Signs in before the host is built, so the host and its flow tab load for this user.
     */
    @Test
    public void start() throws Exception {
        String user = USER;
        signIn(user);
        String screen = System.getProperty("screen", "MainFragment");
        // The host shows the flow tab first, as the app does; another screen is opened from it.
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle(3000);
        // Stays null for "MainFragment" or any name not listed, so the host's flow tab is printed
        // and captured.
        Class<? extends Activity> type = null;
        if ("PinganFlowActivity".equals(screen)) {
            type = PinganFlowActivity.class;
        } else if ("AppFlowListActivity".equals(screen)) {
            type = AppFlowListActivity.class;
        } else if ("MoreFlowAppActivity".equals(screen)) {
            type = MoreFlowAppActivity.class;
        }
        if (type != null) {
            // The named screen is built over the host, which stays alive with its flow tab loaded.
            activity = Robolectric.buildActivity(type).setup().get();
            settle(3000);
        }
        System.out.println("== " + screen + " (user '" + user + "', server " + server.baseUrl() + ")");
        System.out.println("title: " + activity.getTitle());
        for (String text : texts(activity)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        // The latest dialog may already be closed, so it is printed only while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must have a non-zero size here, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screen name goes into the file name as given; target/ must already exist.
        File png = new File("target/screen-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
