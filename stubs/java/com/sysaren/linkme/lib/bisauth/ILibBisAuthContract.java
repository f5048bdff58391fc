package com.sysaren.linkme.lib.bisauth;

/**
 * Stand-in for the host's sign-in service (lib.bisauth): the signed-in user is the session id of
 * the settings (Settings.user(), empty = signed out); the account's mobile, openId and uid come
 * from the stand-in server.
 */
public interface ILibBisAuthContract {

    /** True while no user has signed in since the process started. */
    boolean noneUser();

    /** Opens the host's login page. */
    void loginAsync();

    boolean isLogin();

    String getJSessionId();

    String getOpenId();

    String getMobile();

    String getUid();

    class Factory {
        private static final ILibBisAuthContract INSTANCE = new AuthService();

        public static ILibBisAuthContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
