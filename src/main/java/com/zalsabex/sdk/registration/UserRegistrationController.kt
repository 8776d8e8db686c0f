/*
 * Runs a user identity-verification flow that ends in a web dialog, with one flow allowed at a
 * time. openForm first calls checkPrerequisites. It then fetches the game requirement and the
 * user's requirement in the background, and finally either reports a result straight away or shows
 * RegistrationFormWebDialog and reports its outcome when it is dismissed. The singleton shares two
 * pieces of state: dialogRef, which is non-null while a dialog is showing, and taskCancellation,
 * which is non-null while a fetch is in flight. closeForm clears both.
 */
package com.zalsabex.sdk.registration

import android.app.Activity
import android.app.DialogFragment

import com.zalsabex.sdk.GGLoginSession
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.helper.Helper
import com.zalsabex.sdk.helper.LocaleHelper
import com.zalsabex.sdk.networking.HttpRequestTask
import com.zalsabex.sdk.registration.api.UserRegistrationApi
import com.zalsabex.sdk.registration.api.response.GameRequirement
import com.zalsabex.sdk.registration.api.response.GameRequirementResponse
import com.zalsabex.sdk.registration.api.response.UserRequirementResponse
import com.zalsabex.sdk.registration.model.RegistrationFormResult
import com.zalsabex.sdk.registration.model.RegistrationRequirement
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.garena.android.model.Result
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException

import java.lang.ref.WeakReference

import kotlin.Triple
import kotlin.jvm.JvmStatic

/**
 * Android:
 * 网站用户身份验证(UserRegistration)的控制类
 */
object UserRegistrationController {
    /**
     * Held weakly so the controller does not keep the dialog alive. A live referent makes
     * checkPrerequisites refuse new calls. It is cleared by the dismiss listener or by closeForm.
     */
    private var dialogRef: WeakReference<DialogFragment>? = null
    /**
     * Token source of the fetch in flight, set only after prerequisites pass. The openForm
     * continuation clears it only if it still matches, and closeForm cancels and clears it.
     */
    private var taskCancellation: CancellationTokenSource? = null

    /**
     * 检查发起网站用户身份验证请求前提条件是否满足：
     * * 没有在进行有另一个请求
     * * 没有正在显示验证页面
     * * 网络可用
     * * 有登录Session
     */
    private fun checkPrerequisites(): Task<String> {
        // 当前正在显示验证页面
        if (dialogRef?.get() != null)
            // Returns cancelled rather than faulted, so openForm reports UNKNOWN_ERROR with an
            // empty message because a cancelled task has no error.
            return Task.cancelled()
        // 当前正在发起有另一个请求
        if (taskCancellation != null)
            return Task.cancelled()

        if (!Helper.isNetworkConnected())
            // Each GGException here keeps its error code, which openForm copies into the failure
            // Result.
            return Task.forError(GGException(GGErrorCode.NETWORK_CONNECTION_EXCEPTION))

        // A missing session, token value or authToken all give null, which the next check treats
        // the same as an empty string.
        val accessToken = GGLoginSession.getCurrentSession()?.tokenValue?.authToken
        if (accessToken.isNullOrEmpty())
            return Task.forError(GGException(GGErrorCode.GOP_ERROR_TOKEN))

        // The token becomes the task result that openForm passes on to fetchConfig.
        return Task.forResult(accessToken)
    }

    /**
     * 打开网站的验证页弹窗
     * @param activity 用来展示验证业务弹窗使用
     * @param region 地区代码(ISO 3166-1)，为空或空字符串将重置为默认地区
     * @param locale 语言代码，为空或空字符串将重置为默认语言
     * @param callback 验证结果反馈
     */
    @JvmStatic
    fun openForm(
        activity: Activity,
        region: String?,
        locale: String?,
        callback: GGPlatform.Callback<Result<RegistrationFormResult>>
    ) {
        // 避免使用空字符串
        val safeRegion = (if (region.isNullOrEmpty()) LocaleHelper.getDefaultDeviceCountry() else region).uppercase()
        // Unlike region, the locale is not uppercased, and the fallback is the default Locale's
        // toString form.
        val safeLocale = if (locale.isNullOrEmpty()) LocaleHelper.getDefaultLocale().toString() else locale
        // Each call gets its own source, shared by both fetch stages, so closeForm can stop
        // whichever stage is running.
        val cancellationTokenSource = CancellationTokenSource()
        checkPrerequisites()
            .onSuccessTask {
                // The marker is set only inside onSuccessTask, so a refused call never overwrites
                // the marker of a request already in progress.
                taskCancellation = cancellationTokenSource
                fetchConfig(safeRegion, it.result!!, cancellationTokenSource)
            }
            .continueWith({
                // A request stopped by closeForm ends silently here, and the callback is never
                // invoked for it.
                if (cancellationTokenSource.isCancellationRequested)
                    return@continueWith
                // A refused call leaves the marker of the request that is in progress.
                if (taskCancellation === cancellationTokenSource)
                    taskCancellation = null

                // From here on the continuation runs on Task.UI_THREAD_EXECUTOR, as passed to
                // continueWith below.
                val result: Result<RegistrationFormResult>
                if (it.isCancelled || it.isFaulted) {
                    // Faulted by :GGException
                    if (it.error is GGException) {
                        // The message falls back to an empty string when the exception has none,
                        // while errorCode and extraMessage are copied as they are.
                        result = (it.error as GGException).let { exception ->
                            Result.failure(exception.errorCode, exception.message ?: "", exception.extraMessage)
                        }
                    } else {
                        // Faulted by others, or cancelled because checkPrerequisites refused the call
                        result = Result.failure(GGErrorCode.UNKNOWN_ERROR, it.error?.message ?: "")
                    }
                    Task.UI_THREAD_EXECUTOR.execute {
                        callback.onPluginResult(result)
                    }
                    return@continueWith
                }

                // 获取 可以显示验证页 所需的信息
                val (gameRequirementResponse, userRequirementResponse, accessToken) = it.result!!

                // 不需要或已验证
                if (userRequirementResponse.hasSkipped || userRequirementResponse.hasIdentified) {
                    // The user has already skipped or identified, so no dialog is needed. For
                    // example, hasSkipped=true gives success with hasSkipped true and the last
                    // flag false, meaning no form was shown.
                    Task.UI_THREAD_EXECUTOR.execute {
                        callback.onPluginResult(
                            Result.success(
                                RegistrationFormResult(
                                    gameRequirementResponse,
                                    userRequirementResponse.hasSkipped,
                                    userRequirementResponse.hasIdentified,
                                    false
                                )
                            )
                        )
                    }
                    return@continueWith
                }

                // 显示网站的验证页
                val requirement = RegistrationRequirement(
                    GameRequirement(gameRequirementResponse),
                    userRequirementResponse
                )
                // The game and user requirements are serialized with the shared Gson instance and
                // passed to the dialog as one JSON string.
                val requirementJson = HttpRequestTask.GLOBAL_GSON.toJson(requirement)
                val webDialog = RegistrationFormWebDialog.show(
                    activity,
                    gameRequirementResponse.webUrl,
                    accessToken,
                    safeRegion,
                    safeLocale,
                    gameRequirementResponse.isSkippable,
                    requirementJson,
                    userRequirementResponse.hasSkipped,
                    userRequirementResponse.hasIdentified,
                )
                // A null from show is reported directly as ERROR, and dialogRef stays unset, so
                // later calls are not blocked.
                if (webDialog == null) {
                    callback.onPluginResult(Result.failure(GGErrorCode.ERROR, "registration form can not be shown"))
                    return@continueWith
                }
                // When the dialog is dismissed, a non-empty errMsg becomes JAVASCRIPT_ERROR.
                // Otherwise the result is success with the dialog's skipped and identified flags
                // and the last flag true. Clearing dialogRef first lets the next openForm pass its
                // prerequisites.
                webDialog.setOnDismissListener { data ->
                    dialogRef = null
                    callback.onPluginResult(
                        if (data.errMsg.isNotEmpty())
                            Result.failure(
                                GGErrorCode.JAVASCRIPT_ERROR,
                                data.errMsg
                            )
                        else
                            Result.success(
                                RegistrationFormResult(
                                    gameRequirementResponse,
                                    data.hasSkipped,
                                    data.hasIdentified,
                                    true
                                )
                            )
                    )
                }
                // Stored only after the listener is attached, so the reference always points at a
                // dialog that will clear it.
                dialogRef = WeakReference(webDialog)
            }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * 请求 可以显示验证页 所需的config和userRequirement
     * @return Task<[GameRequirementResponse],[UserRequirementResponse],[String]>
     */
    private fun fetchConfig(
        region: String,
        accessToken: String,
        cancellationTokenSource: CancellationTokenSource
    ): Task<Triple<GameRequirementResponse, UserRequirementResponse, String>> {
        // The user request starts only if the game request succeeded and the token is not
        // cancelled. Any failure skips it and propagates to openForm.
        return fetchGameRequirement(region, cancellationTokenSource)
            .onSuccessTask({
                fetchUserRequirement(region, accessToken, it.result!!, cancellationTokenSource)
            }, cancellationTokenSource.token)
    }

    /**
     * 获取指定地区的身份验证信息
     */
    private fun fetchGameRequirement(
        region: String,
        cancellationTokenSource: CancellationTokenSource
    ): Task<GameRequirementResponse> {
        // Runs the blocking API call on the background executor. An exception it throws faults the
        // task.
        return Task.callInBackground({ UserRegistrationApi.fetchGameRequirement(region) }, cancellationTokenSource.token)
            .onSuccessTask({
                val gameRequirementResponse = it.result!!
                // A region that does not require verification is turned into an UNSUPPORTED_API
                // failure, so openForm reports failure rather than success.
                if (!gameRequirementResponse.isRequired)
                    return@onSuccessTask Task.forError(GGException(GGErrorCode.UNSUPPORTED_API, "Not required"))
                // The dialog needs webUrl, so an empty value fails here instead of later in
                // openForm.
                if (gameRequirementResponse.webUrl.isEmpty())
                    return@onSuccessTask Task.forError(GGException(GGErrorCode.GOP_ERROR_SERVER, "web url is empty"))
                Task.forResult(gameRequirementResponse)
            }, cancellationTokenSource.token)
    }

    /**
     * 获取用户的身份验证进度
     */
    private fun fetchUserRequirement(
        region: String,
        accessToken: String,
        gameRequirementResponse: GameRequirementResponse,
        cancellationTokenSource: CancellationTokenSource
    ): Task<Triple<GameRequirementResponse, UserRequirementResponse, String>> {
        return Task.callInBackground({
            UserRegistrationApi.fetchUserRequirement(region, accessToken)
        }, cancellationTokenSource.token).onSuccess {
            // The access token is carried in the Triple so that openForm can hand it to the dialog
            // without reading the session again.
            Triple(gameRequirementResponse, it.result!!, accessToken)
        }
    }

    /**
     * Dismisses any showing dialog and cancels any in-flight fetch. The cancelled fetch's
     * continuation returns without calling its callback.
     */
    @JvmStatic
    fun closeForm() {
        dialogRef?.get()?.let {
            it.dismiss()
            dialogRef = null
        }
        taskCancellation?.cancel()
        // Cleared even when no fetch was running, so the next openForm can start.
        taskCancellation = null
    }
}
