package module.models;

/**
 * The payment confirmation PayPal hands back: response.state is "approved" when paid.
 */
public class PaypalModel {

    private Response response;

    /**
     * This is null when the JSON has no "response" object, so check it before reading state.
     */
    public Response getResponse() {
        return response;
    }

    public static class Response {
        private String id;
        private String state;

        public String getId() {
            return id;
        }

        public String getState() {
            return state;
        }
    }
}
