package com.zalsabex.sdk.account.security

/** What one security verifier step hands to the next, kept in memory. */
object AccountSecurityVerifierStorage {
    /** From verifyBindAccountOTP, for createBindRequest and createRebindRequest. */
    @Volatile
    var verifierToken = ""

    /** From verifyIdentityByOTP or ByPassword, for createRebindRequest and createUnbindRequest. */
    @Volatile
    var identityToken = ""

    /** From verifySwapOTP, for the swap token exchange. */
    @Volatile
    var swapOpenId = ""

    fun reset() {
        verifierToken = ""
        identityToken = ""
    }
}
