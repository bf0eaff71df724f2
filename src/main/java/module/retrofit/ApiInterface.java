/*
 * Declares the server endpoints as Retrofit calls, each a POST that returns the raw reply text.
 * Plain requests are form-encoded through @Field. The calls that carry pictures are multipart:
 * their String parts go out as plain text through the scalars converter, and the pictures go as
 * prebuilt MultipartBody.Part values. Every call sends the device id and most also send an auth
 * token. Retrofit leaves null fields and parts out of the request, so an optional value can be
 * passed as null.
 */
package module.retrofit;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's server API: every call answers a JSON text with "status", "message" and, mostly,
 * "result".
 */
public interface ApiInterface {

    /**
     * Sends the address under the key email_address together with the password and device id, and
     * takes no auth token.
     */
    @FormUrlEncoded
    @POST("login")
    Call<String> login(@Field("email_address") String email, @Field("password") String password,
                       @Field("device_id") String deviceId);

    /**
     * Country data needs only the device id and no token.
     */
    @FormUrlEncoded
    @POST("country")
    Call<String> getCountryDetail(@Field("device_id") String deviceId);

    /**
     * Int values such as country_id, city_id and page are written as their decimal text in the
     * form body.
     */
    @FormUrlEncoded
    @POST("home")
    Call<String> getHomeDetail(@Field("auth_token") String token, @Field("country_id") int countryId,
                               @Field("city_id") int cityId, @Field("page") int page,
                               @Field("device_id") String deviceId);

    /**
     * Takes a category_id along with three place ids (country, city and sub-city) and the page
     * number.
     */
    @FormUrlEncoded
    @POST("sub_category")
    Call<String> getSubCategory(@Field("auth_token") String token, @Field("page") int page,
                                @Field("category_id") int categoryId, @Field("country_id") int countryId,
                                @Field("city_id") int cityId, @Field("sub_city_id") int subCityId,
                                @Field("device_id") String deviceId);

    /**
     * The ads list is filtered by sub_category_id rather than category_id, and it sends no
     * sub-city id.
     */
    @FormUrlEncoded
    @POST("ads_list")
    Call<String> getAdsList(@Field("auth_token") String token, @Field("page") int page,
                            @Field("sub_category_id") int subCategoryId, @Field("country_id") int countryId,
                            @Field("city_id") int cityId, @Field("device_id") String deviceId);

    /**
     * Unlike the paging calls, this one takes its ids as Strings, so callers convert them before
     * the call.
     */
    @FormUrlEncoded
    @POST("ad_detail")
    Call<String> getAdDetails(@Field("auth_token") String token, @Field("ad_id") String adId,
                              @Field("country_id") String countryId, @Field("device_id") String deviceId);

    /**
     * Saler ads are looked up by an ad id and take no seller id.
     */
    @FormUrlEncoded
    @POST("saler_ads")
    Call<String> getSalerAds(@Field("auth_token") String token, @Field("ad_id") String adId,
                             @Field("device_id") String deviceId);

    /**
     * The parameter order differs from the other calls: the ad id and device id come before the
     * token.
     */
    @FormUrlEncoded
    @POST("comments")
    Call<String> getComments(@Field("ad_id") String adId, @Field("device_id") String deviceId,
                             @Field("auth_token") String token);

    /**
     * Sends one comment text for the given ad.
     */
    @FormUrlEncoded
    @POST("post_comment")
    Call<String> postComment(@Field("auth_token") String token, @Field("ad_id") String adId,
                             @Field("comment") String comment, @Field("device_id") String deviceId);

    /**
     * The rating is sent as text, so the caller decides its format.
     */
    @FormUrlEncoded
    @POST("give_rating")
    Call<String> giveRating(@Field("auth_token") String token, @Field("ad_id") String adId,
                            @Field("rating") String rating, @Field("device_id") String deviceId);

    /**
     * Every booking detail, including the date, the time and the number of people, travels as text
     * in whatever format the caller's fields hold.
     */
    @FormUrlEncoded
    @POST("book_table")
    Call<String> bookMyTable(@Field("auth_token") String token, @Field("ad_id") String adId,
                             @Field("name") String name, @Field("email") String email,
                             @Field("date") String date, @Field("time") String time,
                             @Field("people") String people, @Field("contact_no") String contactNo,
                             @Field("device_id") String deviceId);

    /**
     * Ticket booking is one of the few calls with no auth token, and the phone number goes under
     * the key contact_no.
     */
    @FormUrlEncoded
    @POST("book_ticket")
    Call<String> bookMyTicket(@Field("ad_id") String adId, @Field("device_id") String deviceId,
                              @Field("name") String name, @Field("contact_no") String phone,
                              @Field("email") String email, @Field("from") String from,
                              @Field("to") String to, @Field("departing") String departing,
                              @Field("returning") String returning, @Field("adults") String adults,
                              @Field("child") String child);

    /**
     * Sends a message about an ad with the sender's name, email, number and comment.
     */
    @FormUrlEncoded
    @POST("send_email")
    Call<String> sendEmail(@Field("auth_token") String token, @Field("ad_id") String adId,
                           @Field("device_id") String deviceId, @Field("name") String name,
                           @Field("email") String email, @Field("contact_no") String contactNo,
                           @Field("comment") String comment);

    /**
     * Latitude and longitude are doubles, written in their decimal text form.
     */
    @FormUrlEncoded
    @POST("nearby")
    Call<String> getNearByListing(@Field("auth_token") String token, @Field("country_id") int countryId,
                                  @Field("city_id") int cityId, @Field("page") int page,
                                  @Field("latitude") double latitude, @Field("longitude") double longitude,
                                  @Field("device_id") String deviceId);

    /**
     * Takes every id as a String and sends no token.
     */
    @FormUrlEncoded
    @POST("dynamic_fields")
    Call<String> getAdDynamicFields(@Field("country_id") String countryId, @Field("category_id") String categoryId,
                                    @Field("city_id") String cityId, @Field("sub_category_id") String subCategoryId,
                                    @Field("device_id") String deviceId);

    /**
     * The package list needs only the device id.
     */
    @FormUrlEncoded
    @POST("packages")
    Call<String> getPackage(@Field("device_id") String deviceId);

    /**
     * Sends the new ad as multipart. Text values become plain-text parts, and mainPicture is a
     * single prebuilt part. Each element of otherPictures and menuPictures becomes its own part,
     * so any number of pictures can be sent, including none. The pay_id, pay_type and pay_info_id
     * parts carry the payment details.
     */
    @Multipart
    @POST("post_ad")
    Call<String> postNewAd(@Part("auth_token") String token, @Part("country_id") String countryId,
                           @Part("city_id") String cityId, @Part("category_id") String categoryId,
                           @Part("sub_category_id") String subCategoryId, @Part("has_price") String hasPrice,
                           @Part("price") String price, @Part("currency") String currency,
                           @Part("title") String title, @Part("description") String description,
                           @Part MultipartBody.Part mainPicture, @Part MultipartBody.Part[] otherPictures,
                           @Part MultipartBody.Part[] menuPictures, @Part("name") String name,
                           @Part("email") String email, @Part("contact_no") String contactNo,
                           @Part("address") String address, @Part("latitude") String latitude,
                           @Part("longitude") String longitude, @Part("package_id") String packageId,
                           @Part("options") String options, @Part("device_id") String deviceId,
                           @Part("tags") String tags, @Part("pay_id") String payId,
                           @Part("pay_type") String payType, @Part("pay_info_id") String payInfoId);

    /**
     * Takes the same parts as postNewAd plus ad_id right after the token, so the argument order at
     * call sites must follow this list, not the one in postNewAd.
     */
    @Multipart
    @POST("edit_ad")
    Call<String> editAd(@Part("auth_token") String token, @Part("ad_id") String adId,
                        @Part("country_id") String countryId, @Part("city_id") String cityId,
                        @Part("category_id") String categoryId, @Part("sub_category_id") String subCategoryId,
                        @Part("has_price") String hasPrice, @Part("price") String price,
                        @Part("currency") String currency, @Part("title") String title,
                        @Part("description") String description, @Part MultipartBody.Part mainPicture,
                        @Part MultipartBody.Part[] otherPictures, @Part MultipartBody.Part[] menuPictures,
                        @Part("name") String name, @Part("email") String email,
                        @Part("contact_no") String contactNo, @Part("address") String address,
                        @Part("latitude") String latitude, @Part("longitude") String longitude,
                        @Part("package_id") String packageId, @Part("options") String options,
                        @Part("device_id") String deviceId, @Part("tags") String tags,
                        @Part("pay_id") String payId, @Part("pay_type") String payType,
                        @Part("pay_info_id") String payInfoId);

    /**
     * The active, featured and archived lists each take only the token and the device id.
     */
    @FormUrlEncoded
    @POST("my_active_ads")
    Call<String> getMyActiveAds(@Field("auth_token") String token, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("my_featured_ads")
    Call<String> getMyFeaturedAds(@Field("auth_token") String token, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("my_archieve_ads")
    Call<String> getMyArchieveAds(@Field("auth_token") String token, @Field("device_id") String deviceId);

    /**
     * Removing an ad and marking it sold send the same three fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("remove_ad")
    Call<String> removeAds(@Field("auth_token") String token, @Field("ad_id") String adId,
                           @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("mark_as_sold")
    Call<String> markassold(@Field("auth_token") String token, @Field("ad_id") String adId,
                            @Field("device_id") String deviceId);

    /**
     * Banner calls mirror the ad calls, but they identify a banner by banner_id.
     */
    @FormUrlEncoded
    @POST("my_banners")
    Call<String> getMyBannerList(@Field("auth_token") String token, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("banner_detail")
    Call<String> getBannerDetail(@Field("auth_token") String token, @Field("banner_id") String bannerId,
                                 @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("remove_banner")
    Call<String> removeBannnerAds(@Field("auth_token") String token, @Field("banner_id") String bannerId,
                                  @Field("device_id") String deviceId);

    /**
     * Sends the title and link as text and the picture as one prebuilt part.
     */
    @Multipart
    @POST("add_banner")
    Call<String> addBanner(@Part("auth_token") String token, @Part("title") String title,
                           @Part("url") String url, @Part MultipartBody.Part picture,
                           @Part("device_id") String deviceId);

    /**
     * Fetches the profile with just the token and the device id.
     */
    @FormUrlEncoded
    @POST("user_profile")
    Call<String> getUserProfile(@Field("auth_token") String token, @Field("device_id") String deviceId);

    /**
     * The profile settings, such as email_notification and newsletter, travel as Strings, so the
     * caller chooses how they are written.
     */
    @FormUrlEncoded
    @POST("save_profile")
    Call<String> saveProfile(@Field("auth_token") String token, @Field("first_name") String firstName,
                             @Field("last_name") String lastName, @Field("email_address") String email,
                             @Field("address1") String address1, @Field("address2") String address2,
                             @Field("contact_no") String contactNo, @Field("country_id") String countryId,
                             @Field("country_name") String countryName, @Field("city_id") String cityId,
                             @Field("email_notification") String emailNotification,
                             @Field("allow_call_msg") String allowCallMsg,
                             @Field("non_logged_user") String nonLoggedUser,
                             @Field("newsletter") String newsletter, @Field("device_id") String deviceId);

    /**
     * Uses the same path and fields as saveProfile, but as multipart so that a picture part can be
     * added at the end.
     */
    @Multipart
    @POST("save_profile")
    Call<String> saveProfileWithProfilePic(@Part("auth_token") String token, @Part("first_name") String firstName,
                                           @Part("last_name") String lastName, @Part("email_address") String email,
                                           @Part("address1") String address1, @Part("address2") String address2,
                                           @Part("contact_no") String contactNo, @Part("country_id") String countryId,
                                           @Part("country_name") String countryName, @Part("city_id") String cityId,
                                           @Part("email_notification") String emailNotification,
                                           @Part("allow_call_msg") String allowCallMsg,
                                           @Part("non_logged_user") String nonLoggedUser,
                                           @Part("newsletter") String newsletter, @Part("device_id") String deviceId,
                                           @Part MultipartBody.Part picture);

    /**
     * Puts the token last, after the sender's name, email, number, subject and message.
     */
    @FormUrlEncoded
    @POST("contact_us")
    Call<String> submitContactDetail(@Field("device_id") String deviceId, @Field("full_name") String fullName,
                                     @Field("email") String email, @Field("contact_no") String contactNo,
                                     @Field("subject") String subject, @Field("message") String message,
                                     @Field("auth_token") String token);
}
