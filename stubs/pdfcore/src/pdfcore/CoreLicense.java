package pdfcore;

/**
 * Stand-in for the native core's licence check. No licence key exists for this project, so the
 * check refuses every key.
 */
public final class CoreLicense {

    private CoreLicense() {
    }

    public static boolean check(String packageName, String licenseKey) {
        return false;
    }
}
