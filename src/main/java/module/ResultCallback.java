package module;

/**
 * Hands a text result (such as a picked place's address) back to the field that asked for it.
 */
public interface ResultCallback {
    /**
     * Called with the finished text result. The receiver decides where to put it.
     */
    void onSuccess(String output);
}
