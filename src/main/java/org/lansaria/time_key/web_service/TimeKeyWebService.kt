package org.lansaria.time_key.web_service

import okhttp3.OkHttpClient
import org.lansaria.requester.web_service.Response
import org.lansaria.requester.web_service.interceptor.HttpInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface TimeKeyWebService {
    /**
     * Every time key the server holds for the phone named in the body.
     */
    @POST("/api/time_keys/")
    suspend fun getTimeKeys(@Body body: RequestTimeKeysBody): Response<List<TimeKeyResponse>>

    /**
     * Drops the time key named in the body for that phone: the server no longer lists it.
     */
    @POST("/api/time_keys/delete/")
    suspend fun deleteTimeKey(@Body body: DeleteTimeKeyBody): Response<Boolean>

    companion object {
        // Retrofit rejects a baseUrl that does not end with a slash.
        fun create(baseUrl: String): TimeKeyWebService {
            // Every request of this service passes through HttpInterceptor.
            val client = OkHttpClient.Builder().addInterceptor(HttpInterceptor()).build()
            // Gson maps the bodies by their SerializedName names, such as "phone_id" and
            // "date_from".
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TimeKeyWebService::class.java)
        }
    }
}
