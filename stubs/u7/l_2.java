// Stands in for Kotlin's one-argument function type (renamed u7.l): joined to kotlin-stdlib's Function1.
package u7;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1<Object, Object> {
}
