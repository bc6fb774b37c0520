// Stands in for the shaded guava immutable list (renamed A4.j0): a view of guava's ImmutableList.
package A4;

import com.google.common.collect.ImmutableList;

import java.util.AbstractList;

public final class j0_2 extends AbstractList<Object> {
    private final ImmutableList<Object> list;

    j0_2(ImmutableList<Object> list) {
        this.list = list;
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
