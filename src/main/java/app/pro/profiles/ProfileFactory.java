package app.pro.profiles;

import app.pro.ProProfile;

/**
 * Makes the profile the Pro dialog shows.
 */
public final class ProfileFactory {

    private ProfileFactory() {
    }

    public static ProProfile create(int id) {
        return new ProProfile();
    }
}
