/*
 * Declares the Retrofit HTTP endpoints the app calls for login, profile, notifications, loans and
 * payment billing, each path resolved against the base URL of the Retrofit instance that builds
 * this interface. Every method sends Accept: application/json, and the server body is converted
 * into a ColRespone. All methods except storePaymentBill return an RxJava Single that emits one
 * response or an error. storePaymentBill returns a Call, which the caller must execute or enqueue.
 * Every method except loginDemo takes the Authorization header value as its first argument and
 * sends it as given; the index methods with page and search always send page, while Retrofit
 * leaves out a null search.
 */
package com.pelvotra.koperasibhaktiartha.connection;

import com.pelvotra.java_express.models.ColRespone;

import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface mendefinisikan metod yang melakukan HTTP request
 */
public interface KoprasiInterface {

    //Request auth=============================================
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("login-user")
    Single<ColRespone> loginMember(@Header("Authorization") String apiKey,
                                   @Field("username") String username,
                                   @Field("password") String password,
                                   @Field("Fcm") String Fcm);

    /**
     * Sends only the username form field and no Authorization header, unlike login-user above.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("login-demo")
    Single<ColRespone> loginDemo(@Field("username") String username);
    //Request auth=============================================

    //Request profile==========================================
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("member/verify-profile")
    Single<ColRespone> verifyProfile(@Header("Authorization") String apiKey,
                                     @Field("NoAg") String NoAg,
                                     @Field("Fcm") String Fcm);

    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("member/update-profile")
    Single<ColRespone> updateProfile(@Header("Authorization") String apiKey,
                                     @Field("NoAg") String NoAg,
                                     @Field("phone") String phone,
                                     @Field("password") String password,
                                     @Field("email") String email,
                                     @Field("Fcm") String Fcm);
    //Request profile==========================================

    //Request Notify============================================
    @Headers("Accept: application/json")
    @GET("member/notify/{noag}")
    Single<ColRespone> indexNotify(@Header("Authorization") String apiKey,
                                   @Path("noag") String noag,
                                   @Query("page") int page,
                                   @Query("search") String search);

    /**
     * Because check is a primitive int it is always sent as the form field Id and can never be
     * left out.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("member/notify")
    Single<ColRespone> storeNotify(@Header("Authorization") String apiKey,
                                   @Field("Id") int check);
    //Request Notify==========================================

    //Request Loan============================================
    @Headers("Accept: application/json")
    @GET("member/loan/{noag}")
    Single<ColRespone> indexLoan(@Header("Authorization") String apiKey,
                                 @Path("noag") String noag,
                                 @Query("page") int page,
                                 @Query("search") String search);

    /**
     * Retrofit puts noag into the {noag} segment and URL-encodes it, so a value containing a slash
     * stays inside one path segment.
     */
    @Headers("Accept: application/json")
    @GET("member/loan-trasp/{noag}")
    Single<ColRespone> indexLoanTrasp(@Header("Authorization") String apiKey,
                                      @Path("noag") String noag);

    /**
     * Unlike the list call above, nopj goes in the query string, for example
     * member/loan-trasp-detail?nopj=ABC.
     */
    @Headers("Accept: application/json")
    @GET("member/loan-trasp-detail")
    Single<ColRespone> indexLoanTraspDetail(@Header("Authorization") String apiKey,
                                            @Query("nopj") String nopj);

    /**
     * Has the same shape as indexLoanTrasp and differs only in its path.
     */
    @Headers("Accept: application/json")
    @GET("member/loan-traju/{noag}")
    Single<ColRespone> indexLoanTraju(@Header("Authorization") String apiKey,
                                      @Path("noag") String noag);

    /**
     * Takes the same nopj query parameter as indexLoanTraspDetail, sent to the traju detail path.
     */
    @Headers("Accept: application/json")
    @GET("member/loan-traju-detail")
    Single<ColRespone> indexLoanTrajuDetail(@Header("Authorization") String apiKey,
                                            @Query("nopj") String nopj);
    //Request Loan============================================
    //Request Payment=========================================
    @Headers("Accept: application/json")
    @GET("member/payment-billing/{noag}")
    Single<ColRespone> indexPaymentBill(@Header("Authorization") String apiKey,
                                        @Path("noag") String noag,
                                        @Query("page") int page,
                                        @Query("search") String search);

    /**
     * Sends only the Authorization header, with no path or query values.
     */
    @Headers("Accept: application/json")
    @GET("member/method-payment")
    Single<ColRespone> indexPaymentMethod(@Header("Authorization") String apiKey);

    /**
     * notrans fills the {notrans} path segment and is URL-encoded like the other path values.
     */
    @Headers("Accept: application/json")
    @GET("member/payment-billing-checkout/{notrans}")
    Single<ColRespone> indexPaymentCheckOut(@Header("Authorization") String apiKey,
                                            @Path("notrans") String notrans);

    @Headers("Accept: application/json")
    @Multipart
    @POST("member/loan-store")
    Call<ColRespone> storePaymentBill(@Header("Authorization") String apiKey,
                                      @Part("idpayment") RequestBody idPayment,
                                      @Part("typetrans") RequestBody type,
                                      @Part("nopj") RequestBody noPJ,
                                      @Part("pinj") RequestBody pinj,
                                      @Part("pok") RequestBody pok,
                                      @Part("bunga") RequestBody bunga,
                                      @Part("denda") RequestBody denda,
                                      @Part("qty") RequestBody qty);
    //Request Payment==========================================
}
