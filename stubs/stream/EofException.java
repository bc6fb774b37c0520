// Stands in for the image header parser's end-of-file error.
package stream;

import java.io.IOException;

public class EofException extends IOException {
    public EofException() {
        super("Unexpectedly reached end of a file");
    }
}
