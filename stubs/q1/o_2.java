// Stands in for the media library's video track info (renamed q1.o): a format of a group with its
// support, and whether it fits the viewport's pixel limit.
package q1;

public final class o_2 {
    public final int groupIndex;
    public final Q0.V_2 trackGroup;
    public final int trackIndex;
    public final j_2 parameters;
    public final int formatSupport;
    public final String language;
    public final int groupSupport;
    public final boolean withinViewport;

    public o_2(int groupIndex, Q0.V_2 trackGroup, int trackIndex, j_2 parameters, int formatSupport, String language, int groupSupport, boolean withinViewport) {
        this.groupIndex = groupIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
        this.language = language;
        this.groupSupport = groupSupport;
        this.withinViewport = withinViewport;
    }
}
