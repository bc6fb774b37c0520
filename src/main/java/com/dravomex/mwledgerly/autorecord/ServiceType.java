/*
 * Enumerates the trigger services for auto-recording; StatsManager lowercases a constant's name to
 * build its per-service success key, so renaming a constant changes that stored key.
 */
package com.dravomex.mwledgerly.autorecord;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 服务类型选择。
 *
 * 描述自动记账使用的触发服务。
 */
public enum ServiceType {

    /** 未启用。 */
    NONE,

    /** 无障碍服务。 */
    ACCESSIBILITY,

    /** 悬浮球。 */
    FLOATING_BALL,

    /** 通知/快速设置磁贴。 */
    NOTIFICATION_TILE;

    private static final EnumEntries<ServiceType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ServiceType> getEntries() {
        return entries;
    }
}
