/*
 * Holds one page of ads from a sub-category listing. Status and message report the outcome,
 * hasRecords and nextPage carry the server's paging state, and result.ad_list holds each ad with
 * its distance, featured and sold flags and star rating.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of ads of a sub-category, with the paging state.
 */
public class Search {

    private boolean status;
    private String message;
    @SerializedName("has_records")
    private boolean hasRecords;
    @SerializedName("next_page")
    private int nextPage;
    private Result result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHasRecords() {
        return hasRecords;
    }

    public int getNextPage() {
        return nextPage;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("ad_list")
        private List<SearchData> adList;

        public List<SearchData> getAdList() {
            return adList;
        }
    }

    public static class SearchData {
        private int id;
        private String title;
        private String image;
        private String distance;
        @SerializedName("is_featured")
        private boolean isFeatured;
        /**
         * is_sold has no annotation, so it is read from a key spelled exactly like the field,
         * whereas isFeatured maps the is_featured key explicitly.
         */
        private boolean is_sold;
        /**
         * ratingInfo is null when an entry has no rating_info object, so callers check it before
         * reading the star counts.
         */
        @SerializedName("rating_info")
        private RatingInfo ratingInfo;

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

        public boolean isIsFeatured() {
            return isFeatured;
        }

        public boolean is_sold() {
            return is_sold;
        }

        public RatingInfo getRatingInfo() {
            return ratingInfo;
        }
    }

    /**
     * How many ratings gave full stars and how many half stars.
     */
    public static class RatingInfo {
        /**
         * Both counts are plain ints, so a key that is missing from the reply leaves its count at
         * 0.
         */
        @SerializedName("full_stars")
        private int fullStars;
        @SerializedName("half_stars")
        private int halfStars;

        public int getFullStars() {
            return fullStars;
        }

        public int getHalfStars() {
            return halfStars;
        }
    }
}
