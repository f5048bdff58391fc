package com.sysaren.linkme.app.flow.ui;

import com.sysaren.linkme.app.flow.FlowTestBase;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse.DownloadAppInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** FlowAppListData: row positions of the two sections and moves between them. */
public class FlowAppListDataTest extends FlowTestBase {

    @Test
    public void rowsAndMovesBetweenSections() {
        FlowAppListData data = new FlowAppListData(RuntimeEnvironment.getApplication());
        // An empty installed list shows the "none" placeholder (11) under its title.
        data.setInstalledApps(new ArrayList<DownloadAppInfo>());
        data.setUninstalledApps(new ArrayList<>(Arrays.asList(app("a", 1), app("b", 1), app("c", 1))));
        // title (12), "none" placeholder (11), title, the apps, trailing "expect" row (13)
        assertEquals("12 11 12 a b c 13", rows(data));
        // b sits at row 4, after title, placeholder, title and a.
        assertEquals(4, data.indexOfPackage("b"));
        assertEquals(-1, data.indexOfPackage("x"));
        // the first install takes the placeholder's row: every row shifts (-2 = redraw all)
        assertEquals(-2, data.moveItem(app("a", 9), 3, 4));
        assertEquals("12 a 12 b c 13", rows(data));
        // The moved row takes the state of the item passed in.
        assertEquals(9, data.getItem(1).state);
        // later installs are appended to the installed apps
        assertEquals(2, data.moveItem(app("c", 9), 4, 4));
        assertEquals("12 a c 12 b 13", rows(data));
        // an uninstalled app goes first in its section
        assertEquals(3, data.moveItem(app("a", 2), 1, 2));
        assertEquals("12 c 12 a b 13", rows(data));
        assertEquals(2, data.getItem(3).state);
        // the last installed app leaves: the placeholder is back
        assertEquals(-2, data.moveItem(app("c", 1), 1, 2));
        assertEquals("12 11 12 c a b 13", rows(data));
        // a title row or another state moves nothing
        assertEquals(-1, data.moveItem(app("c", 9), 0, 4));
        assertEquals(-1, data.moveItem(app("c", 5), 3, 5));
        // setItem replaces a row in place and moves nothing between sections.
        data.setItem(4, app("z", 6));
        assertEquals("12 11 12 c z b 13", rows(data));
    }

    private static DownloadAppInfo app(String pkg, int state) {
        DownloadAppInfo info = new DownloadAppInfo();
        info.pkgName = pkg;
        info.appName = pkg;
        info.state = state;
        return info;
    }

    /** Each row as its package name, or its state for the fixed rows. */
    private static String rows(FlowAppListData data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.totalCount(); i++) {
            DownloadAppInfo item = data.getItem(i);
            // Fixed rows have no package name, so their state is printed instead.
            sb.append(i == 0 ? "" : " ").append(item.pkgName != null ? item.pkgName : String.valueOf(item.state));
        }
        return sb.toString();
    }
}
