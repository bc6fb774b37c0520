package app.obvilix;

import java.io.File;
import java.util.Comparator;

/** Kind 1: newest daily log first (names start with the yyyy-MM-dd date). */
public final class LogFileComparator implements Comparator<File> {
    private final int kind;

    public LogFileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File a, File b) {
        return b.getName().compareTo(a.getName());
    }
}
