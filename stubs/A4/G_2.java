// Stands in for the shaded guava ImmutableList.Builder (renamed A4.G): hands on to guava's builder.
package A4;

import com.google.common.collect.ImmutableList;

public final class G_2 {
    private final ImmutableList.Builder<Object> builder = ImmutableList.builder();

    public G_2 b(Object element) {
        builder.add(element);
        return this;
    }

    public j0_2 f() {
        return new j0_2(builder.build());
    }
}
