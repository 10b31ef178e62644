package com.brileno.royalpos.tsys;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The local API of the TSYS Genius countertop device (http://{tsys_ip}:8080/v1/, APIService).
 * A transport key created with Merchantware is handed to the device, which takes the card and
 * answers the transaction as JSON (Status "APPROVED" when paid).
 */
public interface APIs {

    @GET("pos")
    Call<JsonObject> makepayment(@Query("TransportKey") String transportKey, @Query("Format") String format);

    @GET("pos")
    Call<JsonObject> clearcart(@Query("Action") String action, @Query("Format") String format);
}
