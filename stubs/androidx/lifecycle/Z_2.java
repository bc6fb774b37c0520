// Stands in for the lifecycle library's view-model factory (renamed): a(class) creates, b(class,
// extras) creates with creation extras and by default hands on to a.
package androidx.lifecycle;

import viewmodelextras.Extras;

public interface Z_2 {
    default W_2 a(Class<?> modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported. This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    default W_2 b(Class<?> modelClass, Extras extras) {
        return a(modelClass);
    }
}
