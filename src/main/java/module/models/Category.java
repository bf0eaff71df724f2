/*
 * Parses the home screen answer with Gson. A result holds the category list and a list of banner
 * URLs, which suits CustomViewPagerAdapter's string list. getStatus tells whether the request
 * worked, and getMessage gives the server's text.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home screen answer: the categories and the banner picture URLs.
 */
public class Category {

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
         * Null, not empty, when the key is missing, so callers must check before iterating.
         */
        @SerializedName("category_list")
        private List<CategoryList> categoryList;
        @SerializedName("banner_list")
        private List<String> bannerList;

        public List<CategoryList> getCategoryList() {
            return categoryList;
        }

        public List<String> getBannerList() {
            return bannerList;
        }
    }

    /**
     * One category; toString gives the name shown by spinners.
     */
    public class CategoryList {
        private int id;
        private String name;
        private int count;
        private String url;
        private String description;

        public CategoryList(int id, String name, int count, String url, String description) {
            this.id = id;
            this.name = name;
            this.count = count;
            this.url = url;
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
