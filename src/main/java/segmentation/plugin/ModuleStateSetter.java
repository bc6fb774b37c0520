/*
 * Writes a Boolean into the shared state's a field. Both kinds do the same thing. A non-Boolean
 * value throws ClassCastException, and null fails on unboxing.
 */
package segmentation.plugin;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import v7.m_2;

public final class ModuleStateSetter implements Function1 {
    public final int kind;
    public final m_2 state;

    public ModuleStateSetter(m_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                this.state.a = ((Boolean) value).booleanValue();
                return Unit.INSTANCE;
            default:
                this.state.a = ((Boolean) value).booleanValue();
                return Unit.INSTANCE;
        }
    }
}
