// Stands in for CameraX's config option key.
package camera;

public final class Option {
    public final String id;

    public Option(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
