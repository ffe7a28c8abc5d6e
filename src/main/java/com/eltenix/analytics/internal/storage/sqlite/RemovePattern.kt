package com.eltenix.analytics.internal.storage.sqlite

internal enum class RemovePattern {
    /** Deletes the rows that match every where value, or all rows when there are none. */
    JEST_ONE,

    /** Deletes the rows that don't match, keeping only the matching ones. */
    EXCEPT_ONE
}
