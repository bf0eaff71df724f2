package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The extra fields a new ad of a sub-category asks for, and the price of posting in it.
 */
public class DynamicFields {

    private boolean status;
    private String message;
    private Result result;

    /**
     * Also false when the key is missing, since Gson leaves the default.
     */
    public boolean getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * A float here, while AdDetail keeps prices as strings; a float cannot hold some decimals
         * exactly, e.g. 0.1.
         */
        private float price;
        @SerializedName("dynamic_fields")
        private List<DynamicField> dynamicFields;

        public float getPrice() {
            return price;
        }

        public List<DynamicField> getDynamicFields() {
            return dynamicFields;
        }
    }

    /**
     * One field; for a dropdown, value holds the choices, comma separated.
     */
    public static class DynamicField {
        private String id;
        private String title;
        private String type;
        /**
         * Here value holds the choices, whereas AdDetail.DynamicField keeps the choices in
         * fieldOptions and the ad's own value in value.
         */
        private String value;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
