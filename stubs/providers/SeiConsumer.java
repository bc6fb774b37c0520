// Stands in for the media library's SEI consumer: hands caption SEI to the reader it was made
// for.
package providers;

public final class SeiConsumer {
    public final int kind;
    public final Object reader;

    public SeiConsumer(int kind, Object reader) {
        this.kind = kind;
        this.reader = reader;
    }
}
