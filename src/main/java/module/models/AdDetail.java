/*
 * Holds the Gson-parsed answer for one ad: a status, and a result with the ad's detail and banner
 * URLs. Fields marked SerializedName read the snake_case key named in the annotation; all other
 * fields read the key with the field's own name. Every nested class also implements Serializable,
 * because Java serialization of an AdDetail writes every object it references and would fail with
 * NotSerializableException on any that did not.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad with everything its screens show; Serializable because it is handed on in a Bundle.
 */
public class AdDetail implements Serializable {

    private boolean status;
    private String message;
    /**
     * Null when the answer has no result key, so readers should check isStatus and null before
     * calling getResult.
     */
    private Result result;

    public boolean isStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {
        private Detail detail;
        /**
         * URLs of the pictures for the ad's pager, separate from the detail's own picture fields.
         */
        @SerializedName("banner_list")
        private List<String> bannerList;

        public Detail getDetail() {
            return detail;
        }

        public List<String> getBannerList() {
            return bannerList;
        }
    }

    /**
     * All facts about the ad. Gson leaves keys that are missing from the answer at Java defaults:
     * null for objects and lists, false for the booleans, 0 for viewCounter.
     */
    public static class Detail implements Serializable {
        private String id;
        private String title;
        private String description;
        /**
         * Kept as text, as the server sends it; hasPrice tells whether the ad shows a price at
         * all.
         */
        private String price;
        private String currency;
        @SerializedName("has_price")
        private boolean hasPrice;
        @SerializedName("is_sold")
        private boolean isSold;
        @SerializedName("view_counter")
        private int viewCounter;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("main_picture_url")
        private String mainPictureUrl;
        @SerializedName("other_picture_urls")
        private List<String> otherPictureUrls;
        /**
         * Its ArrayList type matches the constructors of ImageUploadWithoutDeleteAdapter and
         * ImageVideoUploadAdapter, so the list can be handed to them directly.
         */
        @SerializedName("menu_picture_urls")
        private ArrayList<String> menuPictureUrls;
        private List<String> tags;
        @SerializedName("rating_info")
        private RatingInfo ratingInfo;
        @SerializedName("user_info")
        private UserInfo userInfo;
        @SerializedName("category_info")
        private CategoryInfo categoryInfo;
        @SerializedName("sub_category_info")
        private SubCategoryInfo subCategoryInfo;
        @SerializedName("city_info")
        private CityInfo cityInfo;
        @SerializedName("ad_user_settings")
        private AdUserSettings adUserSettings;
        /**
         * The fields here carry the ad's value and the field options; the same idea in
         * DynamicFields keeps both in one value field.
         */
        @SerializedName("dynamic_fields")
        private List<DynamicField> dynamicFields;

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

        public boolean isHasPrice() {
            return hasPrice;
        }

        public boolean isIsSold() {
            return isSold;
        }

        public int getViewCounter() {
            return viewCounter;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getMainPictureUrl() {
            return mainPictureUrl;
        }

        public List<String> getOtherPictureUrls() {
            return otherPictureUrls;
        }

        public ArrayList<String> getMenuPictureUrls() {
            return menuPictureUrls;
        }

        public List<String> getTags() {
            return tags;
        }

        public RatingInfo getRatingInfo() {
            return ratingInfo;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public CategoryInfo getCategoryInfo() {
            return categoryInfo;
        }

        public SubCategoryInfo getSubCategoryInfo() {
            return subCategoryInfo;
        }

        public CityInfo getCityInfo() {
            return cityInfo;
        }

        public AdUserSettings getAdUserSettings() {
            return adUserSettings;
        }

        public List<DynamicField> getDynamicFields() {
            return dynamicFields;
        }
    }

    /**
     * How many ratings gave full stars and how many half stars.
     */
    public static class RatingInfo implements Serializable {
        /**
         * Each count comes as a small object, so it is read through StarCount and not as a bare
         * number.
         */
        @SerializedName("full_stars")
        private StarCount fullStars;
        @SerializedName("half_stars")
        private StarCount halfStars;

        public StarCount getFullStars() {
            return fullStars;
        }

        public StarCount getHalfStars() {
            return halfStars;
        }
    }

    /**
     * Wraps the cnt key; a missing cnt reads as 0.
     */
    public static class StarCount implements Serializable {
        private int cnt;

        public int getCnt() {
            return cnt;
        }
    }

    /**
     * The seller.
     */
    public static class UserInfo implements Serializable {
        private String name;
        private String email;
        private String mobile;
        private String address;
        private String picture;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getPicture() {
            return picture;
        }
    }

    public static class CategoryInfo implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class SubCategoryInfo implements Serializable {
        private String id;
        private String name;
        private String price;
        /**
         * Named like its JSON key, so no annotation is needed.
         */
        private boolean is_paid;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Returns whether the sub-category is paid; price holds its amount as text.
         */
        public boolean is_paid() {
            return is_paid;
        }
    }

    public static class CityInfo implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * What the seller allows: contact from logged-in users, and from users not logged in.
     */
    public static class AdUserSettings implements Serializable {
        /**
         * Read from the JSON key spelled like the field; the other flag is mapped by its
         * annotation.
         */
        private boolean allow_call_and_message_on_my_number;
        @SerializedName("allow_call_on_non_login_section")
        private boolean allowCallOnNonLoginSection;

        public boolean isAllow_call_and_message_on_my_number() {
            return allow_call_and_message_on_my_number;
        }

        public boolean isAllowCallOnNonLoginSection() {
            return allowCallOnNonLoginSection;
        }
    }

    /**
     * A field of the ad's sub-category with the ad's value; a dropdown's choices are in
     * field_options, comma separated.
     */
    public static class DynamicField implements Serializable {
        private String id;
        private String title;
        private String type;
        private String value;
        @SerializedName("field_options")
        private String fieldOptions;

        /**
         * Identifies the field within the ad's sub-category.
         */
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

        public String getFieldOptions() {
            return fieldOptions;
        }
    }
}
