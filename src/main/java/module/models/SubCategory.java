/*
 * Holds one page of a category's browse data. Result gives the sub-category list and a list of
 * banners as plain strings, while hasRecords and nextPage carry the paging state. A sub-category
 * entry can come from the reply or be built directly with its constructor.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a category's sub-categories, with the banners and the paging state.
 */
public class SubCategory {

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
        @SerializedName("sub_category_list")
        private List<SubCategoryList> subCategoryList;
        /**
         * Each banner here is a bare string, not an object with its own fields.
         */
        @SerializedName("banner_list")
        private List<String> bannerList;

        public List<SubCategoryList> getSubCategoryList() {
            return subCategoryList;
        }

        public List<String> getBannerList() {
            return bannerList;
        }
    }

    /**
     * One sub-category; a paid one costs its price to post in. toString gives the name shown by
     * spinners.
     */
    public class SubCategoryList {
        private int id;
        private String name;
        private int count;
        private String url;
        /**
         * Price is kept as text and is shown as it was sent.
         */
        private String price;
        /**
         * is_paid has no constructor parameter, so an entry built with the constructor always
         * reports false.
         */
        private boolean is_paid;

        /**
         * SubCategoryList is an inner, non-static class, so this constructor needs an enclosing
         * SubCategory instance, as in outer.new SubCategoryList(...).
         */
        public SubCategoryList(int id, String name, int count, String url, String price) {
            this.id = id;
            this.name = name;
            this.count = count;
            this.url = url;
            this.price = price;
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

        public String getPrice() {
            return price;
        }

        public boolean is_paid() {
            return is_paid;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
