/*
 * Result payload whose mobile_id JSON field Gson maps into mobileId.
 */
package org.lansaria.requester.web_service.simple_key

import com.google.gson.annotations.SerializedName

class SimpleKeyResponse(@SerializedName("mobile_id") var mobileId: String)
