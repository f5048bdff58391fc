/*
 * Static shortcuts to singleton contracts for auth, event bus, CMS config, storage, navigation and
 * flow state, plus typed wrappers over one shared preference store. Every method looks up its
 * contract anew on each call. The class keeps no state of its own.
 */
package com.sysaren.linkme.app.flow.manage;

import android.content.Context;

import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.bisnav.IPageJumper;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.storage.ISharedPreference;

public class FlowHelper {

    /**
     * All preference helpers below go through this one store named "flow_name_sharepre".
     */
    public static ISharedPreference getFlowPrefs(Context context) {
        return getStorageContract(context).getSharedPreference(context, "flow_name_sharepre");
    }

    public static boolean hasNoUser() {
        return getAuthContract().noneUser();
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        getFlowPrefs(context).put(key, value);
    }

    public static void putPrefString(Context context, String key, String value) {
        getFlowPrefs(context).put(key, value);
    }

    public static void putPrefFloat(Context context, String key, float value) {
        getFlowPrefs(context).put(key, value);
    }

    public static void putPrefInt(Context context, String key, int value) {
        getFlowPrefs(context).put(key, value);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return getFlowPrefs(context).get(key, defValue);
    }

    /**
     * Falls back to an empty string when the key is absent.
     */
    public static String getPrefString(Context context, String key) {
        return getFlowPrefs(context).get(key, "");
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return getFlowPrefs(context).get(key, defValue);
    }

    public static ILibBisAuthContract getAuthContract() {
        return ILibBisAuthContract.Factory.getSingleInstance();
    }

    public static ILibBisBusContract getBusContract() {
        return ILibBisBusContract.Factory.getSingleInstance();
    }

    public static ConfigConstant.Item getConfigItem(ConfigConstant.Column key) {
        return ILibBisCmsContract.Factory.getSingleInstance().getItem(key);
    }

    public static ILibStorageContract getStorageContract(Context context) {
        // Unlike the other contracts, storage needs a Context to obtain its singleton.
        return ILibStorageContract.Factory.getSingleInstance(context);
    }

    public static void startLogin() {
        getAuthContract().loginAsync();
    }

    public static boolean isLoggedIn() {
        return getAuthContract().isLogin();
    }

    public static String getSessionId() {
        return getAuthContract().getJSessionId();
    }

    public static String getOpenId() {
        return getAuthContract().getOpenId();
    }

    public static String getMobile() {
        return getAuthContract().getMobile();
    }

    public static String getUid() {
        return getAuthContract().getUid();
    }

    public static boolean isConfigOpen(ConfigConstant.Column key, boolean defaultValue) {
        return ILibBisCmsContract.Factory.getSingleInstance().isOpen(key, defaultValue);
    }


    public static IPageJumper getPageJumper() {
        // Each call returns a new jumper from the navigation contract.
        return ILibBisNavContract.Factory.getSingleInstance().newPageJumper();
    }

    public static boolean isVpnConnected() {
        // True only when the flow contract reports state code 20009.
        return ILibFlowContract.Factory.getInstance().getVpnState() == 20009;
    }

}
