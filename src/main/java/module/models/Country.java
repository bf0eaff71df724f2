/*
 * Describes one country with its name, flag URL and display name, and exposes only the name and
 * URL. Its fields are set by the constructor or by Gson.
 */
package module.models;

import com.google.gson.annotations.SerializedName;

/**
 * The country the app works in, with its flag picture URL.
 */
public class Country {

    private String id;
    private String name;
    private String url;
    @SerializedName("display_name")
    private String displayName;

    public Country(String id, String name, String url, String displayName) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
