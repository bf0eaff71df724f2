package module.models;

import com.google.gson.annotations.SerializedName;

/**
 * A city of the country, as stored in CITY_LIST; toString gives the name shown by spinners.
 */
public class City {

    /**
     * Public, and also read through getId.
     */
    public String id;
    private String name;
    @SerializedName("display_name")
    private String displayName;
    private String url;

    /**
     * Lets Gson build instances through a no-argument constructor.
     */
    public City() {
    }

    public City(String id, String name, String displayName, String url) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Spinners show name, not displayName.
        return name;
    }
}
