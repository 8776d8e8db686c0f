/*
 * Open Gson base for replies with a result code and error text; a reply without "result" keeps the
 * error code and is not successful.
 */
package com.zalsabex.sdk.networking.model

import com.garena.pay.android.GGErrorCode
import com.google.gson.annotations.SerializedName

open class CommonResponse {

    @SerializedName("result")
    val code: Int = GGErrorCode.ERROR.code

    @SerializedName("error")
    var error = ""

    val isSuccessResponse: Boolean
        get() = code == GGErrorCode.SUCCESS.code
}
