package com.sysaren.linkme.lib.bisauth;

import android.content.Context;

import com.sysaren.linkme.lib.bisnet.PARequest;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;
import com.sysaren.linkme.stubs.AppContext;
import com.sysaren.linkme.stubs.Settings;

import net.wequick.small.Small;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's sign-in service (lib.bisauth): the service behind ILibBisAuthContract.
 * The account of a session is asked once from POST Settings.server()/auth/user (form jsessionid)
 * -> {"code":"200","data":{"mobile":..,"openId":..,"uid":..}} (602 when unknown) and kept per
 * session id; while it cannot be had, the account getters answer "" as for no user.
 */
final class AuthService implements ILibBisAuthContract {
    private final Map<String, UserResponse.Data> accounts = new ConcurrentHashMap<>();
    private volatile boolean signedInOnce;

    @Override
    public boolean noneUser() {
        return !isLogin() && !signedInOnce;
    }

    @Override
    public void loginAsync() {
        Context context = AppContext.get();
        if (context != null) {
            Small.openUri("paxklinkme://open?page=login", context);
        }
    }

    @Override
    public boolean isLogin() {
        boolean login = !getJSessionId().isEmpty();
        if (login) {
            signedInOnce = true;
        }
        return login;
    }

    @Override
    public String getJSessionId() {
        return Settings.user();
    }

    @Override
    public String getOpenId() {
        UserResponse.Data account = account();
        return account != null && account.openId != null ? account.openId : "";
    }

    @Override
    public String getMobile() {
        UserResponse.Data account = account();
        return account != null && account.mobile != null ? account.mobile : "";
    }

    @Override
    public String getUid() {
        UserResponse.Data account = account();
        return account != null && account.uid != null ? account.uid : "";
    }

    /** The account of the current session, asked from the server on first use; null if none. */
    private UserResponse.Data account() {
        if (!isLogin()) {
            return null;
        }
        String session = getJSessionId();
        UserResponse.Data account = accounts.get(session);
        if (account == null) {
            account = fetch(session);
            if (account != null) {
                accounts.put(session, account);
            }
        }
        return account;
    }

    private static UserResponse.Data fetch(String session) {
        final UserResponse[] result = new UserResponse[1];
        UserRequest request = new UserRequest(new IRequestCallBack<UserResponse>() {
            @Override
            public void onResponse(BaseStatus status, UserResponse response) {
                result[0] = status.isSuccessful() ? response : null;
            }
        });
        request.jsessionid = session;
        request.exec();
        return result[0] != null && "200".equals(result[0].code) ? result[0].data : null;
    }

    static class UserResponse {
        String code;
        Data data;

        static class Data {
            String mobile;
            String openId;
            String uid;
        }
    }

    static class UserRequest extends PARequest<UserResponse> {
        @RequestParameter
        public String jsessionid;

        UserRequest(IRequestCallBack<UserResponse> callBack) {
            super(UserResponse.class, callBack);
        }

        @Override
        protected String getReqMethod() {
            return "POST";
        }

        @Override
        protected String getReqUrl() {
            return Settings.server() + "/auth/user";
        }
    }
}
