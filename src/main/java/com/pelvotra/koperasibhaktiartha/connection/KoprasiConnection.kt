package com.pelvotra.koperasibhaktiartha.connection

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for the cooperative's server.
 */
object KoprasiConnection {
    /**
     * The server's address, the one setting that points the app at its server.
     */
    var baseUrl: String = System.getProperty("koprasi.url", "http://localhost:8080/")

    /**
     * Each call builds a new client from the current baseUrl, so a changed baseUrl applies on the
     * next call; Retrofit rejects a baseUrl that does not end in a slash.
     */
    fun GolekConn(): KoprasiInterface = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(KoprasiInterface::class.java)
}
