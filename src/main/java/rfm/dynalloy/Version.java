package rfm.dynalloy;

/**
 * Version number
 */
public final class Version {
    public static final boolean experimental = true;

    private Version() {}

    /**
     * Always Integer.MAX_VALUE, so no other int build number compares higher.
     */
    public static int buildNumber() {
        return Integer.MAX_VALUE;
    }

    public static String version() {
        return "0.1.1";
    }

    /**
     * Returns the build date, or "unknown".
     */
    public static String buildDate() {
        return "unknown";
    }
}
