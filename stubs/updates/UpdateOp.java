// Stands in for the list widget's adapter update operation.
package updates;

public final class UpdateOp {
    public int cmd;
    public int positionStart;
    public int itemCount;
}
