// Stands in for the lifecycle library's view-model provider keys (renamed): b is the key under
// which the model's store key goes into the creation extras.
package androidx.lifecycle;

public final class X_2 {
    public static final Object b = new Object() {
        @Override
        public String toString() {
            return "ViewModelProvider.VIEW_MODEL_KEY";
        }
    };

    private X_2() {
    }
}
