// Stands in for the media library's track info factory (renamed q1.m): one info a format of a group.
package q1;

import com.google.common.collect.ImmutableList;

public interface m_2 {
    ImmutableList<Object> b(int groupIndex, Q0.V_2 trackGroup, int[] formatSupport);
}
