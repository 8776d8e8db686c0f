package com.zalsabex.sdk.exts

import com.facebook.bolts.Task

/** Completed with a result: neither faulted nor cancelled. */
val <T> Task<T>.isSucceeded: Boolean
    get() = isCompleted && !isFaulted && !isCancelled

/** Runs [block] with this task once it completes, on the main thread. */
fun <T, R> Task<T>.continueOnMain(block: (Task<T>) -> R): Task<R> =
    continueWith({ block(it) }, Task.UI_THREAD_EXECUTOR)
