/*
 * Adds a JSON content type and a fixed user agent to each outgoing request, then passes it on down
 * the OkHttp chain.
 */
package org.lansaria.requester.web_service.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HttpInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends, so any existing value is kept alongside.
        val newRequest = request.newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", "Mobile ID")
                .build()
        return chain.proceed(newRequest)
    }

}
