// Stands in for the libraries' renamed comparators; kind 4 orders WebVTT cues by start time.
package cameraimpl;

import java.util.Comparator;

import webvtt.CueInfo;

public final class IndexedComparator implements Comparator<Object> {
    private final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind == 4) {
            return Long.compare(((CueInfo) a).startTimeUs, ((CueInfo) b).startTimeUs);
        }
        throw new UnsupportedOperationException("comparator kind " + kind);
    }
}
