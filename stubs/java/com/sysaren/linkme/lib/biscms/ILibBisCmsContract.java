package com.sysaren.linkme.lib.biscms;

import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;

/**
 * Stand-in for the host's CMS configuration library (lib.biscms): loadFlow fetches the flow
 * module's items from the stand-in server; getItem/isOpen answer from the last loaded items.
 */
public interface ILibBisCmsContract {

    ConfigConstant.Item getItem(ConfigConstant.Column column);

    boolean isOpen(ConfigConstant.Column column, boolean defaultValue);

    void loadFlow(LoaderCallback callback);

    interface LoaderCallback {
        void onLoadComplete(boolean isSuccess);
    }

    class Factory {
        private static final ILibBisCmsContract INSTANCE = new CmsService();

        public static ILibBisCmsContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
