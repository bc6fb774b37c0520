// Stands in for the transport library's uploader provider.
package builders;

import scheduling.Uploader;

public final class SpecBuilder {
    public Object get() {
        return new Uploader();
    }
}
