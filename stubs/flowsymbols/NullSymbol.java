// Stands in for kotlinx-coroutines' internal NULL symbol that a state flow stores in place of null.
package flowsymbols;

public final class NullSymbol {
    public static final NullSymbol NULL = new NullSymbol("NULL");

    public final String symbol;

    private NullSymbol(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
