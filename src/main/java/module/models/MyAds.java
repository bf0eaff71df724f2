/*
 * Holds one reply for the user's ad lists. Status and message give the outcome, and result lists
 * the ads, each with its id, title, image and its featured and sold flags. The fields have getters
 * only, so their values are set when an instance is built from the reply.
 */
package module.models;

import java.util.List;

/**
 * The user's own ads (active, featured or archived).
 */
public class MyAds {

    private boolean status;
    private String message;
    private List<BannerList> result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<BannerList> getResult() {
        return result;
    }

    public static class BannerList {
        private int id;
        private String title;
        private String image;
        private boolean is_featured;
        private boolean is_sold;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public boolean is_featured() {
            return is_featured;
        }

        public boolean is_sold() {
            return is_sold;
        }
    }
}
