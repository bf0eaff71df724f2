/*
 * Holds the reply that lists the user's banners: status tells whether the call worked, and result
 * gives each banner's id, title, image link, city, country and expiry.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's banners.
 */
public class MyBanner {

    private boolean status;
    private String message;
    private List<BannerList> result;

    public boolean getStatus() {
        return status;
    }

    public List<BannerList> getResult() {
        return result;
    }

    public static class BannerList {
        private int id;
        private String title;
        @SerializedName("image_url")
        private String imageUrl;
        private String city;
        private String country;
        @SerializedName("expire_at")
        private String expireAt;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        /**
         * The expiry stays as the server's text and is never parsed into a date here.
         */
        public String getExpireAt() {
            return expireAt;
        }
    }
}
