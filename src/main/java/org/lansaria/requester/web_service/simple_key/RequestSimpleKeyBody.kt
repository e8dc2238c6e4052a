/*
 * Serializes the given string as the JSON field mobile_qr.
 */
package org.lansaria.requester.web_service.simple_key

import com.google.gson.annotations.SerializedName

internal class RequestSimpleKeyBody(@SerializedName("mobile_qr") val mobileQr: String)
