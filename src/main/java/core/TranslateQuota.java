package core;

/**
 * The free daily allowance of photo translations; past it, only premium users go on.
 */
public class TranslateQuota {
    /**
     * Photo translations per day for users who are not premium.
     */
    private static final int FREE_LIMIT = 5;
    private static TranslateQuota instance;

    private TranslateQuota() {
    }

    public static synchronized TranslateQuota getInstance() {
        if (instance == null) {
            instance = new TranslateQuota();
        }
        return instance;
    }

    public int getFreeLimit() {
        return FREE_LIMIT;
    }
}
