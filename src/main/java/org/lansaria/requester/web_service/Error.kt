package org.lansaria.requester.web_service

import com.google.gson.annotations.SerializedName

/**
 * The server's error body, sent in place of a result.
 */
class Error(
        @SerializedName("code") var code: Int,
        @SerializedName("message") var message: String?)
