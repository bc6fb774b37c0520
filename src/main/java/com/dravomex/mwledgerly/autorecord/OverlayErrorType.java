/*
 * Lists the kinds of error the overlay can report, with a cached ordered entries list for Kotlin
 * callers.
 */
package com.dravomex.mwledgerly.autorecord;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** 悬浮层错误类型。 */
public enum OverlayErrorType {
    NOT_RECOGNIZED,
    REPEAT_BILL,
    NETWORK_ERROR,
    OTHER;

    private static final EnumEntries<OverlayErrorType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<OverlayErrorType> getEntries() {
        return entries;
    }
}
