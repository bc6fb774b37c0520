// Stands in for the list widget's update-op reorderer over the helper it serves.
package widgets;

public final class OpReorderer {
    public final int kind;
    public final Object helper;

    public OpReorderer(int kind, Object helper) {
        this.kind = kind;
        this.helper = helper;
    }
}
