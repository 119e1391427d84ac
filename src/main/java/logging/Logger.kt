/*
 * Wraps android.util.Log behind one shared instance tagged "App". The private constructor makes
 * every caller go through writer, which logs at info, warning or error level.
 */
package logging

import android.util.Log

/**
 * The app's log, written to android.util.Log under one tag.
 */
class Logger private constructor(private val tag: String) {
    companion object {
        val writer = Logger("App")
    }

    fun log(message: String) {
        Log.i(tag, message)
    }

    fun logWarning(message: String) {
        Log.w(tag, message)
    }

    fun logError(throwable: Throwable, message: String) {
        Log.e(tag, message, throwable)
    }
}
