// Stands in for Kotlin's captured boolean (renamed v7.m, Ref.BooleanRef): a shared mutable flag.
package v7;

public final class m_2 {
    public boolean a;
}
