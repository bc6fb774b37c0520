// Stands in for a renamed Kotlin lambda adapter (A0.e): a Play services success listener that hands
// the result on to a Kotlin function.
package A0;

import kotlin.jvm.functions.Function1;

public final class e_2 implements t4.f_2 {
    public final int kind;
    public final Function1 function;

    public e_2(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public void onSuccess(Object result) {
        function.invoke(result);
    }
}
