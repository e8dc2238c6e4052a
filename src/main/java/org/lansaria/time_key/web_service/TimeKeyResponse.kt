package org.lansaria.time_key.web_service

import com.google.gson.annotations.SerializedName

/**
 * One time key as the server lists it; the dates are ISO-8601 instants ("2024-05-01T08:00:00Z").
 */
class TimeKeyResponse(
    @SerializedName("id") val id: String,
    @SerializedName("mobile_id") val mobileId: String,
    @SerializedName("name") val name: String,
    @SerializedName("date_from") val dateFrom: String,
    @SerializedName("date_till") val dateTill: String
)
