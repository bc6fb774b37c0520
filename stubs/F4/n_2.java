// Stands in for Tink's PrimitiveWrapper (renamed F4.n): a the primitive class, c the input
// primitive class, b wraps a primitive set; seen by the keyset path as a tinkcore.PrimitiveWrapper.
package F4;

import com.xiaomi.push.service.G_2;

import tinkcore.PrimitiveWrapper;

public interface n_2 extends PrimitiveWrapper {
    Class a();

    Class c();

    Object b(G_2 primitiveSet);

    @Override
    default Class<?> getInputPrimitiveClass() {
        return c();
    }

    @Override
    default Object wrap(G_2 primitiveSet) {
        return b(primitiveSet);
    }
}
