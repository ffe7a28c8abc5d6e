/*
 * Prints an error message, then the throwable's stack trace, to standard error.
 */
package com.eltenix.analytics.internal.logger

internal object Logger {

    fun error(message: String, e: Throwable) {
        System.err.println(message)
        e.printStackTrace()
    }
}
