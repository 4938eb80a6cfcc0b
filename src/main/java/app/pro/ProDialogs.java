package app.pro;

/**
 * The Pro check. There is no licence, so it never answers OK.
 */
public final class ProDialogs {

    public static final int OK = 1;

    public static final int PRO_RESULT = 2;

    public static final int CANCEL = 0;

    private ProDialogs() {
    }

    public static int show(int kind, ProProfile profile, boolean a, boolean b) {
        return CANCEL;
    }
}
