/*
 * Holds the outcome of the registration form as a Parcelable value. It combines the requirement
 * values from the server with the flags recorded locally, so the result can pass between Android
 * components. writeToParcel and Creator must use the same field order, or the values are read back
 * into the wrong fields.
 */
package com.zalsabex.sdk.registration.model

import android.os.Parcel
import android.os.Parcelable

import com.zalsabex.sdk.registration.api.response.GameRequirementResponse

class RegistrationFormResult(
    val isRequired: Boolean,
    val gameMinAge: Int,
    val governmentMinAge: Int,
    val isSkippable: Boolean,
    val hasSkipped: Boolean,
    val hasIdentified: Boolean,
    val wasFormDisplayed: Boolean,
) : Parcelable {

    /**
     * Copies the four requirement fields from the server response and takes the three outcome
     * flags from the caller.
     */
    constructor(
        response: GameRequirementResponse,
        hasSkipped: Boolean,
        hasIdentified: Boolean,
        wasFormDisplayed: Boolean,
    ) : this(
        response.isRequired,
        response.gameMinAge,
        response.governmentMinAge,
        response.isSkippable,
        hasSkipped,
        hasIdentified,
        wasFormDisplayed,
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0, and the write order is the contract that createFromParcel
     * reads back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isRequired) 1 else 0)
        out.writeInt(gameMinAge)
        out.writeInt(governmentMinAge)
        out.writeInt(if (isSkippable) 1 else 0)
        out.writeInt(if (hasSkipped) 1 else 0)
        out.writeInt(if (hasIdentified) 1 else 0)
        out.writeInt(if (wasFormDisplayed) 1 else 0)
    }

    class Creator : Parcelable.Creator<RegistrationFormResult> {
        override fun createFromParcel(parcel: Parcel): RegistrationFormResult {
            // Named arguments are evaluated in the order they are written, so these reads follow
            // the write order, and any nonzero int reads as true.
            return RegistrationFormResult(
                isRequired = parcel.readInt() != 0,
                gameMinAge = parcel.readInt(),
                governmentMinAge = parcel.readInt(),
                isSkippable = parcel.readInt() != 0,
                hasSkipped = parcel.readInt() != 0,
                hasIdentified = parcel.readInt() != 0,
                wasFormDisplayed = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<RegistrationFormResult?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegistrationFormResult> = Creator()
    }
}
