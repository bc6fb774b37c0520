// Stands in for the lifecycle library's legacy saved-state controller (renamed): attaches a
// model to the registry and lifecycle once.
package androidx.lifecycle;

public final class P_2 {
    private P_2() {
    }

    public static void a(W_2 viewModel, Object registry, Object lifecycle) {
        if (viewModel.registry == null) {
            viewModel.registry = registry;
            viewModel.lifecycle = lifecycle;
        }
    }
}
