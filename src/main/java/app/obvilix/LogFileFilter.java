package app.obvilix;

import java.io.File;
import java.io.FileFilter;

/** Kind 1: the daily log files (name ends with ".log.txt"). */
public final class LogFileFilter implements FileFilter {
    private final int kind;

    public LogFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".log.txt");
    }
}
