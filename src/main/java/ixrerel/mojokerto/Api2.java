/*
 * Retrofit interface for the calls made after login. Each method takes the session token as a
 * query parameter and returns the raw ResponseBody for the caller to parse. Methods marked
 * FormUrlEncoded send their other values as form fields, while the GET methods put everything in
 * the query string. LokasiActivity chooses between lokasi and lokasiApel depending on the absence
 * code it was opened with.
 */
package ixrerel.mojokerto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api2 {

    @FormUrlEncoded
    @POST("face_dataset")
    Call<ResponseBody> rekam(@Query("token") String token,
                             @Field("image") String  image);

    @FormUrlEncoded
    @POST("backup_dataset")
    Call<ResponseBody> backupwajah(@Query("token") String token,
                             @Field("dataset") String  dataset);

    @GET("auth/check_token")

    Call<ResponseBody> check_kelengkapan(@Query("token") String token,@Query("ambil_wajah") String  ambil_wajah
    );

    /**
     * No FormUrlEncoded here because the method has no Field parameters, and Retrofit rejects a
     * form-encoded method without at least one Field.
     */
    @POST("auth/logout")
    Call<ResponseBody> logout(@Query("token") String token
    );

    @FormUrlEncoded
    @POST("auth/change_password")
    Call<ResponseBody> change_password(@Query("token") String token,@Field("password") String password
    );

    /**
     * All six attendance values are declared as strings, so callers must format the coordinates as
     * text themselves.
     */
    @FormUrlEncoded
    @POST("attendance")
    Call<ResponseBody> hadir(@Query("token") String token,
                             @Field("location_id") String location_id,
                             @Field("latitude") String latitude,
                             @Field("longitude") String longitude,
                             @Field("code") String code,
                             @Field("baru") String baru);

    @GET("attendance_log")
    Call<ResponseBody> riwayat_jam(@Query("token") String token);


    @GET("shift")
    Call<ResponseBody> shift(@Query("token") String token);

    @GET("location")
    Call<ResponseBody> lokasi(@Query("token") String token);

    /**
     * In LokasiActivity the satker_id value comes from the division_id field of the stored
     * employee JSON.
     */
    @GET("location_apel")
    Call<ResponseBody> lokasiApel(@Query("token") String token,@Query("satker_id") String satker_id);

    @FormUrlEncoded
    @POST("absence")
    Call<ResponseBody> tidakHadir(@Query("token") String token,
                                  @Field("code") String kode,
                                  @Field("description") String description,
                                  @Field("image") String image);

}
