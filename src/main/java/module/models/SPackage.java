/*
 * Holds the reply that lists the packages an ad can be posted with, each with its price, currency,
 * length in days and free marker. Flag is the only field with a setter, and it is what the app
 * changes to mark a choice.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The packages an ad can be posted with; flag marks the one chosen on screen.
 */
public class SPackage {

    private boolean status;
    private String message;
    private List<PackageResult> result;

    public boolean isStatus() {
        return status;
    }

    public List<PackageResult> getResult() {
        return result;
    }

    public static class PackageResult {
        private String id;
        private String title;
        private String description;
        /**
         * Price is text and its currency sits in a separate field, so amounts are shown as they
         * arrive and are not computed.
         */
        private String price;
        private String currency;
        private int days;
        @SerializedName("is_free")
        private boolean isFree;
        private boolean flag;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public int getDays() {
            return days;
        }

        public boolean isIsFree() {
            return isFree;
        }

        public boolean isFlag() {
            return flag;
        }

        /**
         * setFlag changes only this entry, so keeping a single package selected means clearing the
         * flag on every other entry too.
         */
        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }
}
