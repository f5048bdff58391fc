/*
 * Models a sectioned list of apps as flat row positions: an install title, the installed apps (or
 * one placeholder "none" row when there are none), an uninstall title, the uninstalled apps and a
 * closing "expect" row. resolvePosition turns a position into a row kind and list index. getItem
 * and setItem go through it, while moveItem and indexOfPackage repeat the same offsets, so a
 * layout change must be made in all of them. The setters replace an app list and drop blacklisted
 * entries; moveItem shifts one app between the lists.
 */
package com.sysaren.linkme.app.flow.ui;

import android.content.Context;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.response.FlowAppInfoResponse;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;

import java.util.ArrayList;

public class FlowAppListData {
    /**
     * Public and changed in place by the setters and moveItem, so positions handed out earlier go
     * stale after any change.
     */
    public ArrayList<FlowAppInfoResponse.DownloadAppInfo> installedApps = new ArrayList<>();
    public ArrayList<FlowAppInfoResponse.DownloadAppInfo> uninstalledApps = new ArrayList<>();

    private FlowAppInfoResponse.DownloadAppInfo noneItem = new FlowAppInfoResponse.DownloadAppInfo();
    private FlowAppInfoResponse.DownloadAppInfo expectItem;
    private FlowAppInfoResponse.DownloadAppInfo installTitle;
    private FlowAppInfoResponse.DownloadAppInfo uninstallTitle;

    /**
     * The four fixed rows are built once per instance. The states RECY_NONE, RECY_TITLE and
     * RECY_EXPECT tag them apart from real app rows.
     */
    public FlowAppListData(Context context) {
        noneItem.state = ApkMgr.APKState.RECY_NONE;
        noneItem.appName = context.getResources().getString(R.string.more_app_list_none);
        expectItem = new FlowAppInfoResponse.DownloadAppInfo();
        expectItem.state = ApkMgr.APKState.RECY_EXPECT;
        expectItem.appName = context.getResources().getString(R.string.more_app_list_expect);
        installTitle = new FlowAppInfoResponse.DownloadAppInfo();
        installTitle.state = ApkMgr.APKState.RECY_TITLE;
        installTitle.appName = context.getResources().getString(R.string.more_app_list_title_install);
        uninstallTitle = new FlowAppInfoResponse.DownloadAppInfo();
        uninstallTitle.state = ApkMgr.APKState.RECY_TITLE;
        uninstallTitle.appName = context.getResources().getString(R.string.more_app_list_title_uninstall);
    }

    /**
     * With 2 installed and 3 uninstalled apps this gives 3+1+3+1 = 8; with both lists empty it
     * gives 4: title, none row, title, expect row.
     */
    public int totalCount() {
        // install title, installed rows, uninstall title, uninstalled rows, trailing "expect" row
        return installedSlotCount()+1 + 1 + uninstalledCount()+1;
    }

    /**
     * The installed section takes at least one row, because an empty list shows the none row in
     * its place.
     */
    private int installedSlotCount() {
        return Math.max(this.installedApps.size(), 1);
    }

    // ret[0]: row kind (1 install title, 2 installed, 3 uninstall title, 4 uninstalled, 5 none, 6 expect),
    // ret[1]: index inside the matching list
    private int[] resolvePosition(int position) {
        int[] ret = new int[2];
        // Example with 2 installed and 3 uninstalled apps: 0 gives kind 1, 1 and 2 give kind 2
        // with index 0 and 1, 3 gives kind 3, 4 to 6 give kind 4 with index 0 to 2, and 7 gives
        // kind 6.
        if (position == 0) {
            ret[0] = 1;
        } else if (position == 1 && this.installedApps.size() == 0) {
            ret[0] = 5;
        } else if (position <= this.installedApps.size()) {
            ret[0] = 2;
            ret[1] = position - 1;
        } else if (position == installedSlotCount() + 1) {
            ret[0] = 3;
        } else if (position == totalCount()-1) {
            ret[0] = 6;
        } else if (installedSlotCount() + 2 <= position) {
            ret[0] = 4;
            ret[1] = position - (installedSlotCount() + 2);
        }
        return ret;
    }

    private int uninstalledCount() {
        return uninstalledApps.size();
    }

    /**
     * fromKind is a kind from resolvePosition; only 2 and 4 move anything, and info only supplies
     * the new state.
     */
    public int moveItem(FlowAppInfoResponse.DownloadAppInfo info, int position, int fromKind) {
        int newPosition = -1;
        switch (fromKind) {
            case 2: {
                if (position <= installedApps.size() + 1) {
                    // position - 1 turns the row position into a list index, since row 0 is the
                    // install title.
                    FlowAppInfoResponse.DownloadAppInfo newOne = installedApps.remove(position - 1);
                    newOne.state = info.state;
                    // Inserted at the front so it appears right under the uninstall title.
                    uninstalledApps.add(0, newOne);
                    if(installedApps.size() == 0) {
                        // -2 marks that the installed section fell back to the none row, so the
                        // change is more than a single move.
                        return -2;
                    }
                    logItems("move --- DATA1-");
                    // The new position is the first uninstalled row; with 2 installed apps left it
                    // is 2+1+1 = 4.
                    newPosition = installedSlotCount()+1+1;
                }
                break;
            }
            case 4: {
                if (position >= installedSlotCount() + 1) {
                    // The offset is taken before the app joins installedApps, so it still matches
                    // the layout the position came from.
                    FlowAppInfoResponse.DownloadAppInfo newOne = uninstalledApps.remove(position - (installedSlotCount() + 2));
                    newOne.state = info.state;
                    installedApps.add(newOne);
                    // Size 1 means the section was empty and its none row is gone, so -2 again
                    // marks a layout change.
                    if(installedApps.size() == 1) {
                        return -2;
                    }
                    logItems("move --- DATA2-");
                    // Appended at the end, so its position equals the new list size, the last
                    // installed row.
                    newPosition = installedApps.size();
                }
                break;
            }
            default:break;
        }
        // Stays -1 when fromKind is neither 2 nor 4 or the position guard fails.
        return newPosition;
    }

    /**
     * Filters only for a logged-in user whose number maps to provider "DX"; otherwise the list
     * comes back unchanged. Matching uses DownloadAppInfo equality, only the first equal entry per
     * blacklist item is removed, and the same list object is returned.
     */
    private ArrayList<FlowAppInfoResponse.DownloadAppInfo> removeBlockedApps(ArrayList<FlowAppInfoResponse.DownloadAppInfo> list) {
        if(FlowHelper.isLoggedIn()) {
            String provider = AppUtil.getProvider(FlowHelper.getMobile());
            if ("DX".equals(provider)) {
                FlowAppInfoResponse.Data blackListAppInfo = ApkMgr.getBlackListAppInfo();
                if(blackListAppInfo != null) {
                    ArrayList<FlowAppInfoResponse.DownloadAppInfo> blackList = blackListAppInfo.appInfoList;
                    if(blackList != null && blackList.size()>0) {
                        for (FlowAppInfoResponse.DownloadAppInfo bl : blackList) {
                            if(list.contains(bl)) {
                                list.remove(list.indexOf(bl));
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Fixed rows return the shared tagged objects built in the constructor, so callers tell them
     * from apps by their state.
     */
    public FlowAppInfoResponse.DownloadAppInfo getItem(int position) {
        FlowAppInfoResponse.DownloadAppInfo item = null;
        int[] ret = resolvePosition(position);
        switch (ret[0]) {
            case 5:
                item = noneItem;
                break;
            case 6:
                item = expectItem;
                break;
            case 2:
                item = installedApps.get(ret[1]);
                break;
            case 1:
                item = installTitle;
                break;
            case 3:
                item = uninstallTitle;
                break;
            case 4:
                item = uninstalledApps.get(ret[1]);
                break;
        }
        return item;
    }

    /**
     * Only app rows are replaced; positions that resolve to fixed rows are ignored.
     */
    public void setItem(int position, FlowAppInfoResponse.DownloadAppInfo app) {
        int[] ret = resolvePosition(position);
        switch (ret[0]) {
            case 2:
                installedApps.set(ret[1], app);
                break;
            case 4:
                uninstalledApps.set(ret[1], app);
                break;
        }
    }

    /**
     * Debug aid that logs every app name, installed apps first.
     */
    public void logItems(String tag) {
        for (int i = 0; i < installedApps.size(); i++) {
            Lg.d(tag+"   "+installedApps.get(i).appName);
        }

        for (int i = 0; i < uninstalledApps.size(); i++) {
            Lg.d(tag+"   "+uninstalledApps.get(i).appName);
        }
    }

    /**
     * The entries are copied into the existing list, so later changes to the argument do not reach
     * it; the argument must not be null.
     */
    public void setInstalledApps(ArrayList<FlowAppInfoResponse.DownloadAppInfo> appInfoList) {
        installedApps.clear();
        installedApps.addAll(appInfoList);
        installedApps = removeBlockedApps(installedApps);
    }

    /**
     * Searches uninstalled apps first and returns the flat row position, or -1; with 2 installed
     * apps the second uninstalled app is at 2+2+1 = 5. pkgname must not be null.
     */
    public int indexOfPackage(String pkgname) {
        int i;
        for(i = 0;i<uninstalledApps.size();i++) {
            if(pkgname.equals(uninstalledApps.get(i).pkgName)) {
                return installedSlotCount() + 2 +i;
            }
        }
        for(i = 0;i<installedApps.size();i++) {
            if(pkgname.equals(installedApps.get(i).pkgName)) {
                return 1 + i;
            }
        }

        return -1;
    }

    /**
     * Same as setInstalledApps, for the uninstalled section.
     */
    public void setUninstalledApps(ArrayList<FlowAppInfoResponse.DownloadAppInfo> appInfoList) {
        uninstalledApps.clear();
        uninstalledApps.addAll(appInfoList);
        uninstalledApps = removeBlockedApps(uninstalledApps);
    }
}
