/*
 * Shows a full-screen web page for user registration inside a dialog fragment and reports how the
 * user left it. The static show method checks the inputs, adds access token, region, app id and
 * locale to the URL, and packs everything into a parcelable Params argument. On creation the
 * fragment reads Params and builds a web view whose JS interface writes each reported result into
 * a shared field, and a close request from the page dismisses the dialog. On dismiss, unless the
 * activity is only changing configuration, the latest result goes to the optional listener.
 */
package com.zalsabex.sdk.registration

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.exts.registerJsInterface
import com.zalsabex.sdk.helper.BBLogger
import com.zalsabex.sdk.helper.Helper
import com.zalsabex.sdk.networking.SimpleNetworkClient
import com.zalsabex.sdk.widget.InternalWebView
import okhttp3.HttpUrl

/**
 * Expects the Params argument that show supplies; onCreate reads it before onCreateDialog and
 * onCreateView use it.
 */
class RegistrationFormWebDialog : DialogFragment() {

    private lateinit var params: Params

    /**
     * Written by the JS interface callback, which the web view calls on a thread other than the
     * main one, and read on dismiss and state save; volatile makes the newest value visible across
     * threads.
     */
    @Volatile
    private lateinit var userInteractionResult: UserInteractionResult

    private var dismissListener: OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android 13 and later the typed getParcelable is used; older versions use the untyped
        // call plus a safe cast.
        params = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                arguments.getParcelable(EXTRA_PARAMS, Params::class.java)
            else
                arguments.getParcelable<Parcelable>(EXTRA_PARAMS) as? Params
        )!!

        // When skipping is not allowed, the back button does not cancel; onCreateDialog applies
        // the same rule to outside touches.
        setCancelable(params.isSkippable)
        // Kept across a configuration change, so the dismiss listener still gets the final result.
        retainInstance = true
        // Must run after params is set, since the default result comes from its flags.
        setupResultState(savedInstanceState, params)
    }

    private fun setupResultState(
        savedInstanceState: Bundle?,
        params: Params
    ) {
        // A result saved by onSaveInstanceState takes priority; with no bundle or no matching
        // entry, it starts from the caller's hasSkipped and hasIdentified with the default
        // message.
        userInteractionResult = savedInstanceState?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                bundle.getParcelable(
                    EXTRA_RESULT_STATE,
                    UserInteractionResult::class.java
                )
            else
                bundle.getParcelable<Parcelable>(EXTRA_RESULT_STATE) as? UserInteractionResult
        } ?: UserInteractionResult(params.hasSkipped, params.hasIdentified)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current result so a recreated fragment restores it instead of the initial
        // flags.
        outState.putParcelable(EXTRA_RESULT_STATE, userInteractionResult)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(activity).apply {
            addView(createWebView())
        }
    }

    /**
     * Builds the dialog frame: no title, centred, dimmed behind, no window animation, and a
     * transparent background so only the page is visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        dialog.run {
            setCanceledOnTouchOutside(params.isSkippable)
            // A window feature must be requested before the dialog gets its content, which the
            // fragment attaches later.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        with(window) {
            setGravity(Gravity.CENTER)
            setDimAmount(0.6f)
            setWindowAnimations(0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // A dialog closed while its activity is recreated is shown again by the new activity.
        if ((dialog as? Dialog)?.ownerActivity?.isChangingConfigurations == true)
            return
        super.onDismiss(dialog)
        // Reports the latest result whether the page closed the dialog or the user cancelled. The
        // listener is not saved, so after the process is recreated it is null unless set again.
        dismissListener?.onDismiss(userInteractionResult)
    }

    private fun createWebView(): InternalWebView {
        val requirementJson = params.requirementJson
        val view = InternalWebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.TRANSPARENT)
            // Appends the network client's agent to the web view's own, so a default agent X
            // becomes 'X; ' followed by the client agent.
            settings.userAgentString = settings.userAgentString + "; " +
                    SimpleNetworkClient.getInstance().getUserAgent()
            // Each exit report from the page replaces the whole stored result, so only the last
            // one reaches the dismiss listener.
            val callback = { newResult: UserInteractionResult ->
                userInteractionResult = newResult
            }
            registerJsInterface(RegistrationFormJsInterface(this, requirementJson, callback))
            // A close request from the page dismisses the dialog, which then passes through
            // onDismiss and reports the stored result.
            setOnWindowCloseListener {
                dismiss()
            }
            loadUrl(params.url)
        }
        dialog?.window?.let { Helper.adjustInputResize(it, view) }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to the full screen each time the fragment starts.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Outcome of the form: skipped, identified and an error message; it is parcelable so it can
     * live in saved state.
     */
    class UserInteractionResult(
        val hasSkipped: Boolean = false,
        val hasIdentified: Boolean = false,
        val errMsg: String = ""
    ) : Parcelable {

        /**
         * Reads the fields in the same order writeToParcel writes them; any nonzero int counts as
         * true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (hasSkipped) 1 else 0)
            parcel.writeInt(if (hasIdentified) 1 else 0)
            parcel.writeString(errMsg)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UserInteractionResult> {
                override fun createFromParcel(parcel: Parcel): UserInteractionResult {
                    return UserInteractionResult(parcel)
                }

                override fun newArray(size: Int): Array<UserInteractionResult?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    fun setOnDismissListener(listener: OnDismissListener): RegistrationFormWebDialog {
        return this.apply {
            dismissListener = listener
        }
    }

    /**
     * Receives the result when the dialog closes for good, not during a configuration change.
     */
    fun interface OnDismissListener {
        fun onDismiss(result: UserInteractionResult)
    }

    /**
     * Holds every launch input in one parcelable so a recreated fragment can rebuild the same
     * page; url already includes the query parameters.
     */
    private class Params(
        val url: String,
        val isSkippable: Boolean,
        val requirementJson: String,
        val hasSkipped: Boolean,
        val hasIdentified: Boolean
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeInt(if (isSkippable) 1 else 0)
            parcel.writeString(requirementJson)
            parcel.writeInt(if (hasSkipped) 1 else 0)
            parcel.writeInt(if (hasIdentified) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Params> {
                override fun createFromParcel(parcel: Parcel) = Params(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Params>(size)
            }
        }
    }

    private fun Int.adjustSizeByDevice(): Float {
        return if (Helper.isTablet()) {
            this * 1.25f
        } else {
            this.toFloat()
        }
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_url"
        private const val EXTRA_RESULT_STATE = "extra_result_state"

        /**
         * Returns null and shows nothing if the activity is finishing or destroyed, if url, token,
         * region or locale is empty, or if the url fails to parse; otherwise returns the dialog
         * after requesting that it be shown.
         */
        fun show(
            activity: Activity,
            url: String,
            accessToken: String,
            region: String,
            locale: String,
            isSkippable: Boolean,
            requirementJson: String,
            hasSkipped: Boolean,
            hasIdentified: Boolean
        ): RegistrationFormWebDialog? {
            if (activity.isFinishing || activity.isDestroyed) {
                return null
            }
            val invalidParam = arrayOf(url, accessToken, region, locale).any {
                it.isEmpty()
            }
            if (invalidParam) {
                // The token value itself is never written to the log
                val maskedToken = if (accessToken.isEmpty()) "" else "<hidden>"
                BBLogger.e("Contains invalid param, url: '$url', accessToken: '$maskedToken', region: '$region', locale: '$locale'")
                return null
            }
            // Trailing slashes are removed before parsing, so a path ending in 'form/' is parsed
            // as ending in 'form' before the query is added.
            val parsedUrl = HttpUrl.parse(url.trimEnd('/'))
            if (parsedUrl == null) {
                BBLogger.e("Invalid url, parse failed: $url")
                return null
            }
            // addQueryParameter appends and encodes each value, so parameters already in the url
            // remain. The app id is read as an integer and added as text.
            val finalUrl = parsedUrl
                .newBuilder()
                .apply {
                    listOf(
                        "access_token" to accessToken,
                        "region" to region,
                        "app_id" to Helper.getIntegerAppId(
                            GGPlatform.getApplicationContext()
                        ).toString(),
                        "locale" to locale
                    ).forEach { (key, value) ->
                        addQueryParameter(key, value)
                    }
                }
                .build()
            // The Params argument is attached before show is called, so onCreate can read it.
            return RegistrationFormWebDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        EXTRA_PARAMS,
                        Params(
                            finalUrl.toString(),
                            isSkippable,
                            requirementJson,
                            hasSkipped,
                            hasIdentified
                        )
                    )
                }
            }.also {
                it.show(
                    activity.fragmentManager,
                    "UserRegistrationDialog"
                )
            }
        }
    }
}
