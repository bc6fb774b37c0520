// Stands in for CameraX's file output options: the file a recording is written to.
package video;

import java.io.File;

public class OutputOptions {
    public final Settings settings;

    public OutputOptions(File file) {
        this.settings = new Settings(file);
    }

    public static class Settings {
        public final File file;

        public Settings(File file) {
            this.file = file;
        }
    }
}
