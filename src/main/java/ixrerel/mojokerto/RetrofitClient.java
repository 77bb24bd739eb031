/*
 * Lazily creates one shared Retrofit instance. Its base URL comes from a system property that is
 * read once, when the class loads.
 */
package ixrerel.mojokerto;

import retrofit2.Retrofit;

/**
 * The Retrofit client both APIs share. The server's address is the "mojokerto.base_url" setting,
 * by default the backend on this machine.
 */
public class RetrofitClient {

    private static final String BASE_URL = System.getProperty("mojokerto.base_url", "http://localhost:18089/api/");
    private static RetrofitClient instance;

    /**
     * No converter factory is added, so callers receive ResponseBody and parse the JSON
     * themselves.
     */
    final Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).build();

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public Api getApi() {
        return retrofit.create(Api.class);
    }
}
