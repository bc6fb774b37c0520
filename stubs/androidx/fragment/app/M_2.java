// Stands in for the fragment library's view-model store owner (renamed).
package androidx.fragment.app;

import androidx.lifecycle.Z_2;
import androidx.lifecycle.b0_2;
import viewmodelextras.Extras;

public interface M_2 {
    b0_2 getViewModelStore();

    Z_2 getDefaultViewModelProviderFactory();

    Extras getDefaultViewModelCreationExtras();
}
