// Stand-in for the app's own API server (which can't be had): its in-memory data, seeded from
// stubs/seed.json, and the work of every call, answered in the JSON shapes the app reads.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import stubserver.ApiServer.Request;

/**
 * The server's state: public getters give tests the lists and maps themselves.
 */
public class Store {

    private static final int PAGE_SIZE = 6;
    private static final String LOGIN_AGAIN = "Please login again";
    private static final String NOT_ALLOWED = "You are not allowed to change this ad";

    public static class Country {
        public String id, name, flag;
    }

    public static class City {
        public String id, name;
        public double latitude, longitude;
    }

    public static class Category {
        public int id;
        public String name, description;
    }

    public static class SubCategory {
        public int id, categoryId;
        public String name, price;
        public List<Field> fields = new ArrayList<>();
    }

    /** A dynamic field; options are the comma-separated choices of a dropdown. */
    public static class Field {
        public String id, title, type, options;
    }

    public static class AdPackage {
        public String id, title, description, price, currency;
        public int days;
        public boolean isFree;
    }

    public static class User {
        public int id;
        public String firstName, lastName, email, password, contactNo, address1, address2, picture, cityId;
        public boolean emailNotification, allowCallMsg, nonLoggedUser, newsletter;
    }

    /** An ad; status is "active", "inactive" (awaiting approval) or "disapproved". */
    public static class Ad {
        public int id, userId, categoryId, subCategoryId, views;
        public String countryId, cityId, title, description, price, currency, name, email, contactNo, address;
        public String mainPicture, tags, packageId, payId, payType, payInfoId, createdAt;
        public String status = "active", expireAt = "2099-12-31";
        public boolean hasPrice, featured, sold, deleted;
        public Double latitude, longitude;
        public List<String> otherPictures = new ArrayList<>(), menuPictures = new ArrayList<>();
        /** The dynamic fields' values by field id. */
        public Map<String, String> options = new HashMap<>();
    }

    /** A banner; user 0 is the site's own, city "0" and category 0 mean everywhere. */
    public static class Banner {
        public int id, userId, categoryId;
        public String title, url, picture, cityId, createdAt, expireAt = "2099-12-31";
        public boolean sold, deleted;
    }

    public static class Comment {
        public int adId, userId;
        public String comment, createdAt;
    }

    public static class Rating {
        public int adId, userId;
        public float rating;
    }

    public static class Upload {
        public final String filename, contentType;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
            this.contentType = contentType(filename, bytes);
        }
    }

    private Country country;
    private List<City> cities = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private List<SubCategory> subCategories = new ArrayList<>();
    private List<AdPackage> packages = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    private List<Ad> ads = new ArrayList<>();
    private List<Banner> banners = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private List<Rating> ratings = new ArrayList<>();
    private final transient List<Map<String, String>> bookings = new ArrayList<>();
    private final transient List<Map<String, String>> messages = new ArrayList<>();
    private final transient Map<String, Integer> tokens = new HashMap<>();
    private final transient Map<String, Upload> uploads = new LinkedHashMap<>();
    private transient String root;

    static Store load(String path, String root) {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Store store;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            store = gson.fromJson(reader, Store.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store.root = root;
        store.country.flag = store.image(store.country.flag);
        for (User user : store.users) {
            user.picture = store.image(user.picture);
        }
        for (Banner banner : store.banners) {
            banner.picture = store.image(banner.picture);
        }
        for (Ad ad : store.ads) {
            User owner = store.user(ad.userId);
            ad.countryId = store.country.id;
            ad.name = ad.name != null ? ad.name : fullName(owner);
            ad.email = ad.email != null ? ad.email : owner.email;
            ad.contactNo = ad.contactNo != null ? ad.contactNo : owner.contactNo;
            ad.address = ad.address != null ? ad.address : address(owner);
            ad.mainPicture = store.image(ad.mainPicture);
            ad.otherPictures = store.images(ad.otherPictures);
            ad.menuPictures = store.images(ad.menuPictures);
        }
        return store;
    }

    // ---- read access for tests ----

    public List<City> getCities() {
        return cities;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public List<Rating> getRatings() {
        return ratings;
    }

    /** Table and ticket bookings: the fields sent, plus "kind" ("table" or "ticket"). */
    public List<Map<String, String>> getBookings() {
        return bookings;
    }

    /** Messages to sellers and to the site: the fields sent, plus "kind" ("email" or "contact_us"). */
    public List<Map<String, String>> getMessages() {
        return messages;
    }

    /** Auth tokens and the user id each is bound to. */
    public Map<String, Integer> getTokens() {
        return tokens;
    }

    /** Uploaded files by the name they are served under (/uploads/name). */
    public Map<String, Upload> getUploads() {
        return uploads;
    }

    public Ad findAd(String title) {
        return first(ads, ad -> ad.title.equals(title));
    }

    public Banner findBanner(String title) {
        return first(banners, banner -> banner.title.equals(title));
    }

    public User findUser(String email) {
        return first(users, user -> user.email.equalsIgnoreCase(email));
    }

    /** A new token bound to the user with this email, as login gives. */
    private synchronized String tokenFor(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, findUser(email).id);
        return token;
    }

    // ---- calls ----

    Map<String, Object> login(Request r) {
        User user = findUser(r.get("email_address"));
        if (user == null || !user.password.equals(r.fields.get("password"))) {
            return fail("Invalid email or password");
        }
        return ok("Login successful", obj("auth_token", tokenFor(user.email), "user_info", userInfo(user)));
    }

    Map<String, Object> country(Request r) {
        List<Object> cityList = new ArrayList<>();
        for (City city : cities) {
            cityList.add(obj("id", city.id, "name", city.name, "display_name", city.name,
                    "url", image("city_" + city.id + ".png")));
        }
        return ok("Country details", obj("id", country.id, "name", country.name, "display_name", country.name,
                "url", country.flag, "city_list", cityList));
    }

    Map<String, Object> home(Request r) {
        List<Object> list = new ArrayList<>();
        for (Category category : categories) {
            int count = 0;
            for (Ad ad : ads) {
                count += ad.categoryId == category.id && listed(ad) && inPlace(ad, r) ? 1 : 0;
            }
            list.add(obj("id", category.id, "name", category.name, "count", count,
                    "url", image("cat_" + category.id + ".png"), "description", category.description));
        }
        return ok("Home", obj("category_list", list, "banner_list", bannerUrls(r.get("city_id"), 0)));
    }

    Map<String, Object> subCategory(Request r) {
        int categoryId = num(r.get("category_id"));
        if (category(categoryId) == null) {
            return fail("Category not found");
        }
        List<Object> list = new ArrayList<>();
        for (SubCategory sub : subCategories) {
            if (sub.categoryId == categoryId) {
                int count = 0;
                for (Ad ad : ads) {
                    count += ad.subCategoryId == sub.id && listed(ad) && inPlace(ad, r) ? 1 : 0;
                }
                list.add(obj("id", sub.id, "name", sub.name, "count", count, "url", image("sub_" + sub.id + ".png"),
                        "price", sub.price, "is_paid", isPaid(sub)));
            }
        }
        return paged(r, list, "Sub categories", "sub_category_list",
                "banner_list", bannerUrls(r.get("city_id"), categoryId));
    }

    /** The listed ads of a sub-category: featured first, then newest; distance from the chosen city. */
    Map<String, Object> adsList(Request r) {
        int subId = num(r.get("sub_category_id"));
        if (subCategory(subId) == null) {
            return fail("Sub category not found");
        }
        City from = city(r.get("city_id")) != null ? city(r.get("city_id")) : cities.get(0);
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads) {
            if (ad.subCategoryId == subId && listed(ad) && inPlace(ad, r)) {
                found.add(ad);
            }
        }
        Collections.sort(found, new Comparator<Ad>() {
            @Override
            public int compare(Ad a, Ad b) {
                return a.featured != b.featured ? (a.featured ? -1 : 1)
                        : a.createdAt.equals(b.createdAt) ? b.id - a.id : b.createdAt.compareTo(a.createdAt);
            }
        });
        List<Object> list = new ArrayList<>();
        for (Ad ad : found) {
            int[] stars = stars(ad.id);
            String distance = ad.latitude == null ? ""
                    : miles(from.latitude, from.longitude, ad.latitude, ad.longitude);
            list.add(obj("id", ad.id, "title", ad.title, "image", ad.mainPicture, "distance", distance,
                    "is_featured", ad.featured, "is_sold", ad.sold,
                    "rating_info", obj("full_stars", stars[0], "half_stars", stars[1])));
        }
        return paged(r, list, "Ads", "ad_list");
    }

    /** An ad's detail, counting the view; a banner's id gives the banner in the same shape. */
    Map<String, Object> adDetail(Request r) {
        int id = num(r.get("ad_id"));
        Banner banner = banner(id);
        if (banner != null) {
            Ad ad = new Ad();
            ad.id = banner.id;
            ad.userId = banner.userId;
            ad.title = banner.title;
            ad.description = "";
            ad.mainPicture = banner.picture;
            ad.cityId = banner.cityId;
            ad.sold = banner.sold;
            ad.createdAt = banner.createdAt;
            User owner = user(banner.userId);
            ad.name = owner == null ? "" : fullName(owner);
            ad.email = owner == null ? "" : owner.email;
            ad.contactNo = owner == null ? "" : owner.contactNo;
            ad.address = owner == null ? "" : address(owner);
            return ok("Banner detail", obj("detail", detail(ad), "banner_list", new ArrayList<>()));
        }
        Ad ad = ad(id);
        if (ad == null) {
            return fail("Ad not found");
        }
        ad.views++;
        return ok("Ad detail", obj("detail", detail(ad), "banner_list", bannerUrls(ad.cityId, ad.categoryId)));
    }

    /** The seller's other listed, unsold ads. */
    Map<String, Object> salerAds(Request r) {
        Ad ad = ad(num(r.get("ad_id")));
        if (ad == null) {
            return fail("Ad not found");
        }
        List<Object> list = new ArrayList<>();
        for (Ad other : ads) {
            if (other.userId == ad.userId && other.id != ad.id && listed(other) && !other.sold) {
                list.add(obj("id", other.id, "title", other.title, "image", other.mainPicture));
            }
        }
        return ok("Seller's ads", obj("ad_list", list));
    }

    Map<String, Object> comments(Request r) {
        Ad ad = ad(num(r.get("ad_id")));
        if (ad == null) {
            return fail("Ad not found");
        }
        List<Object> list = new ArrayList<>();
        for (Comment comment : comments) {
            if (comment.adId == ad.id) {
                User user = user(comment.userId);
                list.add(obj("comment", comment.comment, "user_name", fullName(user), "user_picture", user.picture,
                        "created_at", comment.createdAt));
            }
        }
        return ok("Comments", list);
    }

    Map<String, Object> postComment(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        Ad ad = ad(num(r.get("ad_id")));
        if (ad == null) {
            return fail("Ad not found");
        }
        if (r.get("comment").isEmpty()) {
            return fail("Please enter a comment");
        }
        Comment comment = new Comment();
        comment.adId = ad.id;
        comment.userId = user.id;
        comment.comment = r.get("comment");
        comment.createdAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        comments.add(comment);
        return ok("Comment posted successfully");
    }

    /** One rating per user and ad: a new one replaces the earlier. */
    Map<String, Object> giveRating(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        Ad ad = ad(num(r.get("ad_id")));
        if (ad == null) {
            return fail("Ad not found");
        }
        float value;
        try {
            value = Float.parseFloat(r.get("rating"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0 || value > 5) {
            return fail("Please select a rating");
        }
        for (int i = ratings.size() - 1; i >= 0; i--) {
            if (ratings.get(i).adId == ad.id && ratings.get(i).userId == user.id) {
                ratings.remove(i);
            }
        }
        Rating rating = new Rating();
        rating.adId = ad.id;
        rating.userId = user.id;
        rating.rating = value;
        ratings.add(rating);
        return ok("Thank you for your rating");
    }

    Map<String, Object> bookTable(Request r) {
        return record(r, bookings, "table", "Your table has been booked", "name", "email", "date", "time", "people");
    }

    Map<String, Object> bookTicket(Request r) {
        return record(r, bookings, "ticket", "Your ticket has been booked", "name", "email", "from", "to", "departing");
    }

    Map<String, Object> sendEmail(Request r) {
        return record(r, messages, "email", "Your message has been sent to the seller", "name", "email", "comment");
    }

    Map<String, Object> contactUs(Request r) {
        for (String name : new String[]{"full_name", "email", "subject", "message"}) {
            if (r.get(name).isEmpty()) {
                return fail("Please fill in " + name.replace('_', ' '));
            }
        }
        messages.add(fields(r, "contact_us"));
        return ok("Thank you for contacting us, we will get back to you soon");
    }

    /** Listed, unsold ads with coordinates, nearest first, with their distance in miles. */
    Map<String, Object> nearby(Request r) {
        final double lat, lon;
        try {
            lat = Double.parseDouble(r.get("latitude"));
            lon = Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            return fail("Location not available");
        }
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads) {
            if (listed(ad) && !ad.sold && ad.latitude != null && inPlace(ad, r)) {
                found.add(ad);
            }
        }
        Collections.sort(found, new Comparator<Ad>() {
            @Override
            public int compare(Ad a, Ad b) {
                return Double.compare(haversine(lat, lon, a.latitude, a.longitude),
                        haversine(lat, lon, b.latitude, b.longitude));
            }
        });
        List<Object> list = new ArrayList<>();
        for (Ad ad : found) {
            list.add(obj("id", ad.id, "title", ad.title, "image", ad.mainPicture,
                    "distance", miles(lat, lon, ad.latitude, ad.longitude)));
        }
        return paged(r, list, "Nearby ads", "ad_list");
    }

    /** The sub-category's fields (a dropdown's value is its choices) and its posting price. */
    Map<String, Object> dynamicFields(Request r) {
        SubCategory sub = subCategory(num(r.get("sub_category_id")));
        if (sub == null) {
            return fail("Sub category not found");
        }
        List<Object> list = new ArrayList<>();
        for (Field field : sub.fields) {
            list.add(obj("id", field.id, "title", field.title, "type", field.type, "value", field.options));
        }
        return ok("Dynamic fields", obj("price", Float.parseFloat(sub.price), "dynamic_fields", list));
    }

    Map<String, Object> packages(Request r) {
        List<Object> list = new ArrayList<>();
        for (AdPackage p : packages) {
            list.add(obj("id", p.id, "title", p.title, "description", p.description, "price", p.price,
                    "currency", p.currency, "days", p.days, "is_free", p.isFree));
        }
        return ok("Packages", list);
    }

    /** A paid package or a paid sub-category needs a payment id; a paid package makes the ad featured. */
    Map<String, Object> postAd(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        SubCategory sub = subCategory(num(r.get("sub_category_id")));
        if (sub == null || sub.categoryId != num(r.get("category_id"))) {
            return fail("Please select a category and a sub category");
        }
        if (city(r.get("city_id")) == null) {
            return fail("Please select a city");
        }
        if (r.get("title").isEmpty()) {
            return fail("Please enter a title");
        }
        AdPackage pack = pack(r.get("package_id"));
        if (pack == null) {
            return fail("Please select a package");
        }
        if ((!pack.isFree || isPaid(sub)) && r.get("pay_id").isEmpty()) {
            return fail("Payment is required for this package");
        }
        Ad ad = new Ad();
        ad.id = nextId();
        ad.userId = user.id;
        ad.countryId = country.id;
        ad.categoryId = sub.categoryId;
        ad.subCategoryId = sub.id;
        ad.createdAt = LocalDate.now().toString();
        apply(ad, r);
        applyPackage(ad, pack, r);
        ads.add(ad);
        return ok("Ad posted successfully", obj("ad_id", String.valueOf(ad.id)));
    }

    /** Changes the caller's ad (or banner) with what is sent; a paid package with payment features it. */
    Map<String, Object> editAd(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        int id = num(r.get("ad_id"));
        Banner banner = banner(id);
        if (banner != null) {
            if (banner.userId != user.id) {
                return fail(NOT_ALLOWED);
            }
            banner.title = pick(r, "title", banner.title);
            banner.cityId = city(r.get("city_id")) != null ? r.get("city_id") : banner.cityId;
            if (!r.files("main_picture").isEmpty()) {
                banner.picture = save(r.files("main_picture").get(0));
            }
            return ok("Banner updated successfully");
        }
        Ad ad = ad(id);
        if (ad == null) {
            return fail("Ad not found");
        }
        if (ad.userId != user.id) {
            return fail(NOT_ALLOWED);
        }
        if (!r.get("city_id").isEmpty() && city(r.get("city_id")) == null) {
            return fail("Please select a city");
        }
        AdPackage pack = pack(r.get("package_id"));
        // the edit screen sends package "0" when no package was chosen
        if (!r.get("package_id").isEmpty() && !"0".equals(r.get("package_id")) && pack == null) {
            return fail("Please select a package");
        }
        if (pack != null && !pack.isFree && r.get("pay_id").isEmpty()) {
            return fail("Payment is required for this package");
        }
        apply(ad, r);
        if (pack != null && !pack.isFree) {
            applyPackage(ad, pack, r);
        }
        return ok("Ad updated successfully");
    }

    Map<String, Object> myActiveAds(Request r) {
        return myAds(r, new Predicate<Ad>() {
            @Override
            public boolean test(Ad ad) {
                return listed(ad) && !ad.sold;
            }
        });
    }

    Map<String, Object> myFeaturedAds(Request r) {
        return myAds(r, new Predicate<Ad>() {
            @Override
            public boolean test(Ad ad) {
                return listed(ad) && ad.featured;
            }
        });
    }

    /** Sold and expired ads. */
    Map<String, Object> myArchieveAds(Request r) {
        return myAds(r, new Predicate<Ad>() {
            @Override
            public boolean test(Ad ad) {
                return !ad.deleted && (ad.sold || expired(ad.expireAt));
            }
        });
    }

    Map<String, Object> removeAd(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        Ad ad = ad(num(r.get("ad_id")));
        if (ad == null) {
            return fail("Ad not found");
        }
        if (ad.userId != user.id) {
            return fail(NOT_ALLOWED);
        }
        ad.deleted = true;
        return ok("Ad removed successfully");
    }

    /** Marks the caller's ad, or banner (the banner list sends a banner's id), as sold. */
    Map<String, Object> markAsSold(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        int id = num(r.get("ad_id"));
        Banner banner = banner(id);
        Ad ad = ad(id);
        if (banner == null && ad == null) {
            return fail("Ad not found");
        }
        if ((banner != null ? banner.userId : ad.userId) != user.id) {
            return fail(NOT_ALLOWED);
        }
        if (banner != null) {
            banner.sold = true;
        } else {
            ad.sold = true;
        }
        return ok("Marked as sold");
    }

    Map<String, Object> myBanners(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        List<Object> list = new ArrayList<>();
        for (Banner banner : banners) {
            if (banner.userId == user.id && !banner.deleted) {
                list.add(obj("id", banner.id, "title", banner.title, "image_url", banner.picture,
                        "city", cityName(banner.cityId), "country", country.name, "expire_at", banner.expireAt));
            }
        }
        return ok("My banners", list);
    }

    Map<String, Object> bannerDetail(Request r) {
        if (caller(r) == null) {
            return fail(LOGIN_AGAIN);
        }
        Banner banner = banner(num(r.get("banner_id")));
        if (banner == null || banner.deleted) {
            return fail("Banner not found");
        }
        return ok("Banner detail", obj("id", banner.id, "title", banner.title, "url", banner.url,
                "image_url", banner.picture, "city", cityName(banner.cityId), "country", country.name,
                "is_expired", expired(banner.expireAt), "created_at", banner.createdAt, "expire_at", banner.expireAt));
    }

    Map<String, Object> removeBanner(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        Banner banner = banner(num(r.get("banner_id")));
        if (banner == null || banner.deleted) {
            return fail("Banner not found");
        }
        if (banner.userId != user.id) {
            return fail(NOT_ALLOWED);
        }
        banner.deleted = true;
        return ok("Banner removed successfully");
    }

    /** A banner for 30 days in the caller's city. */
    Map<String, Object> addBanner(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        if (r.get("title").isEmpty()) {
            return fail("Please enter a banner title");
        }
        if (r.files("picture").isEmpty()) {
            return fail("Please choose a banner picture");
        }
        Banner banner = new Banner();
        banner.id = nextId();
        banner.userId = user.id;
        banner.title = r.get("title");
        banner.url = r.get("url");
        banner.picture = save(r.files("picture").get(0));
        banner.cityId = user.cityId == null ? "0" : user.cityId;
        banner.createdAt = LocalDate.now().toString();
        banner.expireAt = LocalDate.now().plusDays(30).toString();
        banners.add(banner);
        return ok("Banner added successfully");
    }

    Map<String, Object> userProfile(Request r) {
        User user = caller(r);
        return user == null ? fail(LOGIN_AGAIN) : ok("User profile", userInfo(user));
    }

    /** Stores the profile (and picture, when sent); flags come as "true"/"false". */
    Map<String, Object> saveProfile(Request r) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        String email = r.get("email_address");
        if (r.get("first_name").isEmpty() || email.isEmpty()) {
            return fail("Please enter your first name and email address");
        }
        User other = findUser(email);
        if (other != null && other != user) {
            return fail("This email address is already used");
        }
        user.firstName = r.get("first_name");
        user.lastName = pick(r, "last_name", user.lastName);
        user.email = email;
        user.contactNo = pick(r, "contact_no", user.contactNo);
        user.address1 = pick(r, "address1", user.address1);
        user.address2 = pick(r, "address2", user.address2);
        user.cityId = city(r.get("city_id")) != null ? r.get("city_id") : user.cityId;
        user.emailNotification = flag(r, "email_notification", user.emailNotification);
        user.allowCallMsg = flag(r, "allow_call_msg", user.allowCallMsg);
        user.nonLoggedUser = flag(r, "non_logged_user", user.nonLoggedUser);
        user.newsletter = flag(r, "newsletter", user.newsletter);
        if (!r.files("picture").isEmpty()) {
            user.picture = save(r.files("picture").get(0));
        }
        return ok("Profile updated successfully", obj("auth_token", r.get("auth_token"), "user_info", userInfo(user)));
    }

    // ---- shapes ----

    /** The user object of login, save_profile and user_profile. */
    private Map<String, Object> userInfo(User user) {
        City city = city(user.cityId);
        List<Object> cityInfo = new ArrayList<>();
        if (city != null) {
            cityInfo.add(obj("id", city.id, "name", city.name));
        }
        int active = 0, featured = 0, inactive = 0, expired = 0, sold = 0, disapproved = 0, featuredBanners = 0;
        for (Ad ad : ads) {
            if (ad.userId != user.id || ad.deleted) {
                continue;
            }
            if ("inactive".equals(ad.status)) {
                inactive++;
            } else if ("disapproved".equals(ad.status)) {
                disapproved++;
            } else if (expired(ad.expireAt)) {
                expired++;
            } else if (ad.sold) {
                sold++;
            } else {
                active++;
                featured += ad.featured ? 1 : 0;
            }
        }
        for (Banner banner : banners) {
            featuredBanners += banner.userId == user.id && shown(banner) ? 1 : 0;
        }
        return obj("id", String.valueOf(user.id), "full_name", fullName(user), "first_name", user.firstName,
                "last_name", user.lastName, "email_address", user.email, "contact_no", user.contactNo,
                "address", address(user), "address1", user.address1, "address2", user.address2, "picture", user.picture,
                "country_info", obj("id", country.id, "name", country.name, "url", country.flag),
                "city_info", cityInfo,
                "ad_counter_info", obj("my_ad", active, "featured_ad", featured, "in_active_ad", inactive,
                        "expired_ad", expired, "sold_ad", sold, "disapproved_ad", disapproved,
                        "featured_banner", featuredBanners),
                "user_notifications", obj("process_email_notification", user.emailNotification,
                        "allow_call_and_message_on_my_number", user.allowCallMsg,
                        "allow_call_on_non_login_section", user.nonLoggedUser,
                        "receive_monthly_newsletter", user.newsletter));
    }

    /** The AdDetail model's detail; a banner comes without category and sub-category. */
    private Map<String, Object> detail(Ad ad) {
        User owner = user(ad.userId);
        Category category = category(ad.categoryId);
        SubCategory sub = subCategory(ad.subCategoryId);
        List<Object> fields = new ArrayList<>();
        for (Field field : sub == null ? new ArrayList<Field>() : sub.fields) {
            fields.add(obj("id", field.id, "title", field.title, "type", field.type,
                    "value", ad.options.get(field.id), "field_options", field.options));
        }
        List<String> tags = new ArrayList<>();
        for (String tag : (ad.tags == null ? "" : ad.tags).replaceAll("[\\[\\]]", "").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        int[] stars = stars(ad.id);
        String currency = "ethopian_birr".equals(ad.currency) ? "Ethopian Birr" : "USD";
        return obj("id", String.valueOf(ad.id), "title", ad.title, "description", ad.description,
                "price", ad.price, "currency", currency, "has_price", ad.hasPrice, "is_sold", ad.sold,
                "view_counter", ad.views, "created_at", ad.createdAt, "main_picture_url", ad.mainPicture,
                "other_picture_urls", ad.otherPictures, "menu_picture_urls", ad.menuPictures, "tags", tags,
                "rating_info", obj("full_stars", obj("cnt", stars[0]), "half_stars", obj("cnt", stars[1])),
                "user_info", obj("name", ad.name, "email", ad.email, "mobile", ad.contactNo, "address", ad.address,
                        "picture", owner == null ? "" : owner.picture),
                "category_info", category == null ? obj("id", "0", "name", "Banner")
                        : obj("id", String.valueOf(category.id), "name", category.name),
                "sub_category_info", sub == null ? obj("id", "0", "name", "Banner", "price", "0", "is_paid", false)
                        : obj("id", String.valueOf(sub.id), "name", sub.name, "price", sub.price,
                                "is_paid", isPaid(sub)),
                "city_info", obj("name", cityName(ad.cityId)),
                "ad_user_settings", obj("allow_call_and_message_on_my_number", owner != null && owner.allowCallMsg,
                        "allow_call_on_non_login_section", owner != null && owner.nonLoggedUser),
                "dynamic_fields", fields);
    }

    private Map<String, Object> myAds(Request r, Predicate<Ad> which) {
        User user = caller(r);
        if (user == null) {
            return fail(LOGIN_AGAIN);
        }
        List<Object> list = new ArrayList<>();
        for (Ad ad : ads) {
            if (ad.userId == user.id && which.test(ad)) {
                list.add(obj("id", ad.id, "title", ad.title, "image", ad.mainPicture,
                        "is_featured", ad.featured, "is_sold", ad.sold));
            }
        }
        return ok("My ads", list);
    }

    /** One page of the list under result.listKey, with next_page and has_records beside status. */
    private static Map<String, Object> paged(Request r, List<Object> all, String message, String listKey,
                                             Object... more) {
        int page = Math.max(0, num(r.get("page")));
        int from = Math.min(all.size(), page * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        Map<String, Object> result = obj(listKey, new ArrayList<>(all.subList(from, to)));
        result.putAll(obj(more));
        Map<String, Object> answer = ok(message, result);
        answer.put("has_records", to < all.size());
        answer.put("next_page", page + 1);
        return answer;
    }

    private Map<String, Object> record(Request r, List<Map<String, String>> into, String kind, String message,
                                       String... required) {
        Ad ad = ad(num(r.get("ad_id")));
        if (ad == null) {
            return fail("Ad not found");
        }
        for (String name : required) {
            if (r.get(name).isEmpty()) {
                return fail("Please fill in " + name);
            }
        }
        into.add(fields(r, kind));
        return ok(message);
    }

    private static Map<String, String> fields(Request r, String kind) {
        Map<String, String> fields = new LinkedHashMap<>(r.fields);
        fields.remove("auth_token");
        fields.remove("device_id");
        fields.put("kind", kind);
        return fields;
    }

    static Map<String, Object> ok(String message) {
        return obj("status", true, "message", message);
    }

    static Map<String, Object> ok(String message, Object result) {
        return obj("status", true, "message", message, "result", result);
    }

    static Map<String, Object> fail(String message) {
        return obj("status", false, "message", message);
    }

    /** A JSON object from key, value pairs; a null value becomes "". */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- the work ----

    /** Stores the ad's fields and pictures as sent; a field not sent keeps its value. */
    private void apply(Ad ad, Request r) {
        ad.cityId = city(r.get("city_id")) != null ? r.get("city_id") : ad.cityId;
        ad.title = pick(r, "title", ad.title);
        ad.description = pick(r, "description", ad.description);
        ad.hasPrice = r.fields.containsKey("has_price") ? "1".equals(r.get("has_price")) : ad.hasPrice;
        ad.price = pick(r, "price", ad.price);
        ad.currency = pick(r, "currency", ad.currency);
        ad.name = pick(r, "name", ad.name);
        ad.email = pick(r, "email", ad.email);
        ad.contactNo = pick(r, "contact_no", ad.contactNo);
        ad.address = pick(r, "address", ad.address);
        ad.tags = pick(r, "tags", ad.tags);
        try {
            double lat = Double.parseDouble(r.get("latitude")), lon = Double.parseDouble(r.get("longitude"));
            if (lat != 0 || lon != 0) {
                ad.latitude = lat;
                ad.longitude = lon;
            }
        } catch (NumberFormatException e) {
            // no coordinates sent: the ad keeps its own
        }
        if (!r.get("options").isEmpty()) {
            ad.options = new Gson().fromJson(r.get("options"), new TypeToken<Map<String, String>>() {
            }.getType());
        }
        if (!r.files("main_picture").isEmpty()) {
            ad.mainPicture = save(r.files("main_picture").get(0));
        }
        if (!r.files("other_pictures[]").isEmpty()) {
            ad.otherPictures = saveAll(r.files("other_pictures[]"));
        }
        if (!r.files("restaurant_menu_pictures[]").isEmpty()) {
            ad.menuPictures = saveAll(r.files("restaurant_menu_pictures[]"));
        }
    }

    private static void applyPackage(Ad ad, AdPackage pack, Request r) {
        ad.packageId = pack.id;
        ad.payId = r.get("pay_id");
        ad.payType = r.get("pay_type");
        ad.payInfoId = r.get("pay_info_id");
        ad.featured = ad.featured || !pack.isFree;
        ad.expireAt = LocalDate.now().plusDays(pack.days).toString();
    }

    /** Full stars and a half star (0 or 1) of the ad's average rating. */
    private int[] stars(int adId) {
        float sum = 0;
        int count = 0;
        for (Rating rating : ratings) {
            if (rating.adId == adId) {
                sum += rating.rating;
                count++;
            }
        }
        float average = count == 0 ? 0 : sum / count;
        int full = (int) average;
        return new int[]{full, average - full >= 0.5f ? 1 : 0};
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    /** The app shows distances in miles. */
    private static String miles(double lat1, double lon1, double lat2, double lon2) {
        return String.format(Locale.US, "%.1f", haversine(lat1, lon1, lat2, lon2) / 1.609344);
    }

    /** On the public lists: approved, not deleted, not expired (sold ones included). */
    private static boolean listed(Ad ad) {
        return !ad.deleted && "active".equals(ad.status) && !expired(ad.expireAt);
    }

    private static boolean shown(Banner banner) {
        return !banner.deleted && !banner.sold && !expired(banner.expireAt);
    }

    private static boolean expired(String date) {
        return LocalDate.parse(date).isBefore(LocalDate.now());
    }

    /** Country and city filters; an empty or "0" city means all. */
    private static boolean inPlace(Ad ad, Request r) {
        String country = r.get("country_id"), city = r.get("city_id");
        return (country.isEmpty() || country.equals(ad.countryId))
                && (city.isEmpty() || city.equals("0") || city.equals(ad.cityId));
    }

    private List<String> bannerUrls(String cityId, int categoryId) {
        List<String> urls = new ArrayList<>();
        for (Banner banner : banners) {
            boolean city = banner.cityId.equals("0") || cityId.isEmpty() || cityId.equals("0")
                    || banner.cityId.equals(cityId);
            boolean category = banner.categoryId == 0 || categoryId == 0 || banner.categoryId == categoryId;
            if (shown(banner) && city && category) {
                urls.add(banner.picture);
            }
        }
        return urls;
    }

    private User caller(Request r) {
        Integer id = tokens.get(r.get("auth_token"));
        return id == null ? null : user(id);
    }

    private String save(Upload upload) {
        String name = "upload" + (uploads.size() + 1) + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, upload);
        return root + "uploads/" + name;
    }

    private List<String> saveAll(List<Upload> list) {
        List<String> urls = new ArrayList<>();
        for (Upload upload : list) {
            urls.add(save(upload));
        }
        return urls;
    }

    private static String contentType(String filename, byte[] b) {
        String lower = filename.toLowerCase(Locale.US);
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        } else if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        } else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    private String image(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : root + "images/" + name;
    }

    private List<String> images(List<String> names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add(image(name));
        }
        return urls;
    }

    private int nextId() {
        int max = 0;
        for (Ad ad : ads) {
            max = Math.max(max, ad.id);
        }
        for (Banner banner : banners) {
            max = Math.max(max, banner.id);
        }
        return max + 1;
    }

    private static String pick(Request r, String name, String old) {
        return r.fields.containsKey(name) ? r.get(name) : old;
    }

    private static boolean flag(Request r, String name, boolean old) {
        return r.fields.containsKey(name) ? "true".equals(r.get(name)) || "1".equals(r.get(name)) : old;
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isPaid(SubCategory sub) {
        return Float.parseFloat(sub.price) > 0;
    }

    private static String fullName(User user) {
        return (user.firstName + " " + (user.lastName == null ? "" : user.lastName)).trim();
    }

    private static String address(User user) {
        String one = user.address1 == null ? "" : user.address1, two = user.address2 == null ? "" : user.address2;
        return one.isEmpty() || two.isEmpty() ? one + two : one + ", " + two;
    }

    private String cityName(String id) {
        City city = city(id);
        return city != null ? city.name : "0".equals(id) ? "All cities" : "";
    }

    private Ad ad(int id) {
        return first(ads, ad -> ad.id == id && !ad.deleted);
    }

    private Banner banner(int id) {
        return first(banners, banner -> banner.id == id);
    }

    private User user(int id) {
        return first(users, user -> user.id == id);
    }

    private City city(String id) {
        return first(cities, city -> city.id.equals(id));
    }

    private Category category(int id) {
        return first(categories, category -> category.id == id);
    }

    private SubCategory subCategory(int id) {
        return first(subCategories, sub -> sub.id == id);
    }

    private AdPackage pack(String id) {
        return first(packages, pack -> pack.id.equals(id));
    }

    private static <T> T first(List<T> items, Predicate<T> test) {
        for (T item : items) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }
}
