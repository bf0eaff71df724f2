/*
 * Builds and caches the shared Retrofit client that the API calls go through, taking the base URL
 * from a system property when one is set.
 */
package module.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    public static final String BASE_URL = "http://127.0.0.1:8080/api/";
    /** System property that points the app at another server, e.g. the stand-in on loopback. */
    public static final String BASE_URL_PROPERTY = "pelvitor.api.url";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, BASE_URL);
        // The cached client is rebuilt whenever the property's value no longer matches its base
        // URL. Retrofit rejects a base URL that does not end in a slash, so the property value
        // needs one.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Both the connect timeout and the read timeout are 60 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            // The scalars converter returns each reply body as a raw String, which matches the
            // Call<String> return type of every method in the API interface.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
