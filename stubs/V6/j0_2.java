// Stands in for a renamed lambda group (V6.j0): kind 15 is the module install call's body, which has
// the client install the request's modules.
package V6;

import t4.p_2;

public final class j0_2 {
    public final int kind;
    public final Object client;
    public final Object request;
    public final boolean flag;

    public j0_2(int kind, Object client, Object request, boolean flag) {
        this.kind = kind;
        this.client = client;
        this.request = request;
        this.flag = flag;
    }

    public p_2 a() {
        return ((e4.e_2) client).c((e4.a_2) request);
    }
}
