// Stands in for a renamed multi-kind holder; kind 18 is the monotonic clock a service runner keeps.
package holders;

public class XHolder {
    public final int kind;

    public XHolder(int kind) {
        this.kind = kind;
    }
}
