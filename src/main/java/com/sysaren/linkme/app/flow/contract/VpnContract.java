/*
 * Groups callback interfaces for three separate steps: authentication, activation and failover.
 * The Presenter starts authentication or activation by an int type code, and results come back
 * through the matching listener.
 */
package com.sysaren.linkme.app.flow.contract;

import com.sysaren.linkme.app.flow.response.vpn.FDNSwitchResponse;

public interface VpnContract {

    interface OnAuthListener{

        void onCheckEnvFail();

        void onAuthStart();

        /**
         * Failure carries the error code and message as strings.
         */
        void onAuthFail(String errcode, String errmsg);

        void onAuthSuccess();
    }

    interface OnActivateListener{

        void onActivateSuccess();

        void onActivateFail();

    }


    interface OnFailoverListener{

        void onCheckNetSuccess();

        /**
         * Success hands over the FDNSwitchResponse.AuthData produced by the switch.
         */
        void onFailoverSuccess(FDNSwitchResponse.AuthData authData);

        void onFailoverFail();

    }



    interface Presenter{

        /**
         * 认证接口
         * @param authType
         */
        void auth(int authType);

        /**
         * 激活接口
         * @param activateType
         */
        void activate(int activateType);
    }

}
