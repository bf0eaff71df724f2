package module.models;

/**
 * A plain answer: status and message.
 */
public class Commonmodel {

    private boolean status;
    private String message;

    /**
     * Also false when the key is missing, since Gson leaves the default.
     */
    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
