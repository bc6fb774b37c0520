// Stands in for the media library's track info factory (renamed q1.m): one info a format of a group.
package q1;

public interface m_2 {
    A4.j0_2 b(int groupIndex, Q0.V_2 trackGroup, int[] formatSupport);
}
