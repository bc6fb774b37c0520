// Stands in for the billing library's renamed immutable list: s copies a list (Guava's ImmutableList).
package com.google.android.gms.internal.play_billing;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class t_2 {
    private t_2() {
    }

    public static List s(List list) {
        return ImmutableList.copyOf(list);
    }
}
