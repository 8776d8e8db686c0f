/*
 * Fetches a game's local registration requirements, and a user's status against them, from the SDK
 * root server for a given region. Both functions build GET parameters from the integer app id and
 * the uppercased region, send them through SimpleNetworkClient, and decode the body as a
 * DataResponse envelope with the shared Gson instance. An empty body, a non-success code or
 * missing data each become a GGException, so callers receive only the unwrapped data.
 */
package com.zalsabex.sdk.registration.api

import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.SDKConstants
import com.zalsabex.sdk.helper.Helper
import com.zalsabex.sdk.networking.DataResponse
import com.zalsabex.sdk.networking.HttpRequestTask
import com.zalsabex.sdk.networking.ResponseCode
import com.zalsabex.sdk.networking.SimpleNetworkClient
import com.zalsabex.sdk.registration.api.response.GameRequirementResponse
import com.zalsabex.sdk.registration.api.response.UserRequirementResponse
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException
import com.google.gson.reflect.TypeToken

object UserRegistrationApi {

    /**
     * TypeToken builds the full DataResponse<R> type at runtime from the reified R, so Gson
     * decodes the data field as R rather than as an erased generic.
     */
    private inline fun <reified R> parse(json : String) : DataResponse<R> {
        return HttpRequestTask.GLOBAL_GSON.fromJson(
            json,
            TypeToken.getParameterized(DataResponse::class.java, R::class.java).type
        )
    }

    @Throws(GGException::class)
    fun fetchGameRequirement(region: String): GameRequirementResponse {
        val appId = Helper.getIntegerAppId(GGPlatform.getApplicationContext())
        // The region is uppercased before sending, so "sg" goes out as "SG".
        val params = mapOf("app_id" to appId.toString(), "region" to region.uppercase())
        val url = SDKConstants.getRootUrl() + "/api/v1/game/local-requirement"
        val result = SimpleNetworkClient.getInstance().makeGetRequest(url, params, true)
        // A null or empty body is reported as a network failure before any parsing is attempted.
        if (result.isNullOrEmpty()) {
            throw GGException(GGErrorCode.NETWORK_EXCEPTION)
        }
        val gameRequirementResponse = parse<GameRequirementResponse>(result)
        // A non-success code is mapped through ResponseCode.toError, and the server's error text
        // and detail are kept in the exception.
        if (gameRequirementResponse.code != ResponseCode.SUCCESS) {
            throw GGException(
                ResponseCode.toError(gameRequirementResponse.code),
                gameRequirementResponse.error,
                gameRequirementResponse.errorDetail
            )
        } else {
            // A success code with null data is still treated as a server error.
            return gameRequirementResponse.data
                ?: throw GGException(GGErrorCode.GOP_ERROR_SERVER, "data not found")
        }
    }

    /**
     * Follows the same flow as fetchGameRequirement, but adds the caller's access token and
     * queries the user-info endpoint.
     */
    @Throws(GGException::class)
    fun fetchUserRequirement(region: String, accessToken: String): UserRequirementResponse {
        val appId = Helper.getIntegerAppId(GGPlatform.getApplicationContext())
        val params = mapOf(
            "app_id" to appId.toString(),
            "region" to region.uppercase(),
            "access_token" to accessToken
        )
        val url = SDKConstants.getRootUrl() + "/api/v1/game/local-requirement/user-info"
        val result = SimpleNetworkClient.getInstance().makeGetRequest(url, params, true)
        if (result.isNullOrEmpty()) {
            throw GGException(GGErrorCode.NETWORK_EXCEPTION)
        }
        val userRequirementResponse = parse<UserRequirementResponse>(result)
        if (userRequirementResponse.code != ResponseCode.SUCCESS) {
            throw GGException(
                ResponseCode.toError(userRequirementResponse.code),
                userRequirementResponse.error,
                userRequirementResponse.errorDetail
            )
        } else {
            return userRequirementResponse.data
                ?: throw GGException(GGErrorCode.GOP_ERROR_SERVER, "data not found")
        }
    }
}
