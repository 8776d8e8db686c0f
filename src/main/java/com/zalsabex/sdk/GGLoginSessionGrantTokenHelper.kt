@file:JvmName("GGLoginSessionGrantTokenHelper")

package com.zalsabex.sdk

import android.provider.Settings
import com.zalsabex.sdk.cache.AccountManagerHelper
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.networking.ResponseErrorMapping
import com.zalsabex.sdk.networking.service.AuthService
import com.facebook.bolts.Task
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException
import org.json.JSONObject

/**
 * A new token for a session that has none and needs no sign-in page: the guest account of the
 * device (registered on first use), or the provider's account of this device.
 */
internal fun grantToken(session: GGLoginSession): Task<AuthToken> = Task.callInBackground {
    val platform = session.platform
    val response = if (session.sessionProvider == GGLoginSession.SessionProvider.GUEST) {
        grantGuestToken(session)
    } else {
        val deviceId = Settings.Secure.getString(
            GGPlatform.getApplicationContext().contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        AuthService.grantTokenSync(platform, deviceId, session.applicationId, session.applicationKey)
    }
    AuthToken.parseExchangeResponse(platform, checkError(response))
}

/**
 * The platform token for the token that the sign-in page gave; [bindToken] binds the signed-in
 * account to the account of that platform token.
 */
internal fun exchangeSignInToken(session: GGLoginSession, signInToken: String,
                                 bindToken: String?): Task<AuthToken> = Task.callInBackground {
    val result = AuthService.exchangeTokenSync(session.platform, signInToken,
        "gop" + session.applicationId + "://auth/", session.applicationId, session.applicationKey,
        false, session.loginScenario, bindToken)
    result.token ?: throw GGException(GGErrorCode.getErrorFromCode(result.errorCode), result.errorMessage)
}

private fun grantGuestToken(session: GGLoginSession): JSONObject {
    val accounts = AccountManagerHelper.getInstance()
    if (accounts.getGuestUID().isEmpty()) {
        val guest = checkError(AuthService.registerGuestSync(session.applicationId, session.applicationKey))
        accounts.putGuestInfo(guest.getString("uid"), guest.getString("password"))
    }
    return AuthService.grantGuestTokenSync(accounts.getGuestUID(), accounts.getGuestPassword(),
        session.applicationId, session.applicationKey)
}

private fun checkError(response: JSONObject): JSONObject {
    val error = response.optString("error", "")
    if (error.isNotEmpty()) {
        throw GGException(ResponseErrorMapping.getError(error), error)
    }
    return response
}
