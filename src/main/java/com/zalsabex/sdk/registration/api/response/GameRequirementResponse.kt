package com.zalsabex.sdk.registration.api.response

import com.google.gson.annotations.SerializedName

/** Whether the game requires the registration form in a region, and where the form is. */
class GameRequirementResponse(
    @SerializedName("is_required") val isRequired: Boolean = false,
    @SerializedName("game_min_age") val gameMinAge: Int = 0,
    @SerializedName("government_min_age") val governmentMinAge: Int = 0,
    @SerializedName("is_skippable") val isSkippable: Boolean = false,
    @SerializedName("web_url") val webUrl: String = "",
)

/** The game's requirement as the form page gets it. */
class GameRequirement(response: GameRequirementResponse) {
    @SerializedName("is_required")
    val isRequired = response.isRequired

    @SerializedName("game_min_age")
    val gameMinAge = response.gameMinAge

    @SerializedName("government_min_age")
    val governmentMinAge = response.governmentMinAge

    @SerializedName("is_skippable")
    val isSkippable = response.isSkippable
}

/** Where the user stands with the form. */
class UserRequirementResponse(
    @SerializedName("has_skipped") val hasSkipped: Boolean = false,
    @SerializedName("has_identified") val hasIdentified: Boolean = false,
)
