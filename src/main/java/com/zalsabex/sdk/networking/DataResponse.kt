package com.zalsabex.sdk.networking

import com.google.gson.annotations.SerializedName

/** The envelope of the platform's API responses: a [ResponseCode] code and the data. */
class DataResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("error") val error: String?,
    @SerializedName("error_detail") val errorDetail: String?,
    @SerializedName("data") val data: T?,
)
