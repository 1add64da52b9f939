// Stand-in for the Facebook Android SDK's Profile: the signed-in user's id, plus the process-wide
// current profile.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        // Memory only; Facebook's SDK also caches the profile.
        current = profile;
    }

    /** The user id. */
    public String getId() {
        return id;
    }
}
