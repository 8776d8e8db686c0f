package com.zalsabex.sdk.registration.model

import com.zalsabex.sdk.registration.api.response.GameRequirement
import com.zalsabex.sdk.registration.api.response.UserRequirementResponse
import com.google.gson.annotations.SerializedName

/** What the form page reads through getRequirement, as JSON. */
class RegistrationRequirement(
    @SerializedName("game") val game: GameRequirement,
    @SerializedName("user") val user: UserRequirementResponse,
)
