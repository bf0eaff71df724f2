package module.utils;

public class Constants {

    // PayPal sandbox client id; the PayPal stand-in in stubs/ accepts any id.
    public static final String paypal_client_id = "sandbox-client-id";
}
