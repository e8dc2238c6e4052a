package org.lansaria.time_key.web_service

import com.google.gson.annotations.SerializedName

/**
 * Names the application, this phone and the time key (its server id) that the server is to drop.
 */
class DeleteTimeKeyBody(
    @SerializedName("application") val application: String,
    @SerializedName("phone_id") val phoneId: String,
    @SerializedName("id") val id: String
)
