/*
 * Generic Gson-mapped envelope holding a nullable result and nullable error.
 */
package org.lansaria.requester.web_service

import com.google.gson.annotations.SerializedName

class Response<T>(
        @SerializedName("result") var result: T?,
        @SerializedName("error") var error: Error?)
