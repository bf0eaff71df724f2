/*
 * Holds the reply of the nearby search. Result wraps an ad_list array, and each entry carries an
 * ad's id, title, image and distance.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ads near the device, nearest first; distance is in miles.
 */
public class NearByList {

    private boolean status;
    private String message;
    private Result result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * The ads sit one level down, under result.ad_list, so both result and the list can be
         * null when the reply leaves them out.
         */
        @SerializedName("ad_list")
        private List<AdList> adList;

        public List<AdList> getAdList() {
            return adList;
        }
    }

    public static class AdList {
        private int id;
        private String title;
        private String image;
        /**
         * Distance is kept as text, so it must be parsed before it can be compared or sorted.
         */
        private String distance;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getDistance() {
            return distance;
        }
    }
}
