/*
 * Declares a Retrofit endpoint that posts a body and decodes a Response envelope; create builds it
 * with a Gson converter and an OkHttp client carrying the header interceptor.
 */
package org.lansaria.requester.web_service.simple_key

import okhttp3.OkHttpClient

import org.lansaria.requester.web_service.Response
import org.lansaria.requester.web_service.interceptor.HttpInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

internal interface SimpleKeyWebService {
    /**
     * The leading slash resolves from the host root, dropping any path in baseUrl.
     */
    @POST("/api/mobile_qr/")
    suspend fun getKey(@Body body: RequestSimpleKeyBody): Response<SimpleKeyResponse>

    companion object {
        // Computed getter, so every create call gets a new client.
        private val httpClient: OkHttpClient
            get() {
                val builder = OkHttpClient.Builder()
                builder.interceptors().add(HttpInterceptor())
                return builder.build()
            }

        fun create(baseUrl: String): SimpleKeyWebService {
            val builder = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
            return builder.build().create(SimpleKeyWebService::class.java)
        }
    }
}
