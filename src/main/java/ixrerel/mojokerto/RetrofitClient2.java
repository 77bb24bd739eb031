/*
 * Creates Api2 proxies on RetrofitClient's Retrofit field, so a base URL change there applies to
 * both APIs.
 */
package ixrerel.mojokerto;

/**
 * Hands out Api2 on the same Retrofit client and base URL as RetrofitClient.
 */
public class RetrofitClient2 {

    private static RetrofitClient2 instance;

    public static synchronized RetrofitClient2 getInstance() {
        if (instance == null) {
            instance = new RetrofitClient2();
        }
        return instance;
    }

    public Api2 getApi2() {
        // Makes a fresh proxy on every call.
        return RetrofitClient.getInstance().retrofit.create(Api2.class);
    }
}
