/*
 * Retrofit interface with two endpoints, each returning the raw ResponseBody so callers parse the
 * JSON themselves: a form-encoded login POST sending email, password and imei fields, and a GET of
 * attendance_report filtered by month and year.
 */
package ixrerel.mojokerto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    @FormUrlEncoded
    @POST("auth/login")
    Call<ResponseBody> login(@Field("email") String username,
                             @Field("password") String password,
                             @Field("imei") String imei);

    @GET("attendance_report")
    Call<ResponseBody> riwayat(@Query("token") String token,@Query("month") String month, @Query("year") String year);

}
