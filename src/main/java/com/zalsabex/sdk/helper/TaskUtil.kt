package com.zalsabex.sdk.helper

import android.app.Activity
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.exts.continueOnMain
import com.facebook.bolts.Task
import com.garena.android.model.Result
import com.garena.pay.android.GGErrorCode
import com.garena.pay.android.exception.GGException

object TaskUtil {

    /**
     * Runs [block] in the background and hands its value, or the GGException it threw, to the
     * callback on the main thread. Nothing is handed on once the activity is finishing.
     */
    @JvmStatic
    fun <T> executeAsyncAndNotifyCallback(
        activity: Activity,
        callback: GGPlatform.Callback<Result<T>>,
        block: () -> T
    ) {
        Task.callInBackground { block() }.continueOnMain { task ->
            if (activity.isFinishing || activity.isDestroyed) {
                return@continueOnMain
            }
            val error = task.error
            callback.onPluginResult(
                when {
                    error is GGException -> Result.failure(error.errorCode, error.message ?: "", error.extraMessage)
                    error != null -> Result.failure(GGErrorCode.UNKNOWN_ERROR, error.message ?: "")
                    else -> Result.success(task.result)
                }
            )
        }
    }
}
