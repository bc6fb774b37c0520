package segmentation.plugin;

import h7.j_2;

import u7.l_2;

import v7.m_2;

/**
 * Both kinds do the same thing: store the Boolean argument in state.a.
 */
public final class ModuleStateSetter implements l_2 {
    public final int kind;
    public final m_2 state;

    public ModuleStateSetter(m_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override // u7.l_2
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // A null argument throws NullPointerException when it is unboxed.
                this.state.a = ((Boolean) value).booleanValue();
                return j_2.a;
            default:
                this.state.a = ((Boolean) value).booleanValue();
                return j_2.a;
        }
    }
}
