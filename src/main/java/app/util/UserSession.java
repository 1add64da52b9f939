/*
 * Singleton with no state: each getter reads preferences afresh, so changes made by logout or
 * beforeAuthLogin show at once, and a missing key reads as "".
 */
package app.util;

/**
 * The logged-in user as saved in preferences ("identifier", "uid", "loginType").
 */
public class UserSession {

    private static final UserSession INSTANCE = new UserSession();

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public String getUserIdentifier() {
        return PrefsUtils.getString("identifier", "");
    }

    public String getUid() {
        return PrefsUtils.getString("uid", "");
    }

    public String getLoginType() {
        return PrefsUtils.getString("loginType", "");
    }
}
