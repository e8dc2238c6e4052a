package org.lansaria.time_key.web_service

import com.google.gson.annotations.SerializedName

/**
 * Names the application and this phone; the server answers with the phone's time keys.
 */
class RequestTimeKeysBody(
    @SerializedName("application") val application: String,
    @SerializedName("phone_id") val phoneId: String
)
