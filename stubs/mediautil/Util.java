// Stands in for the media library's utilities.
package mediautil;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public final class Util {
    private Util() {
    }

    /** Index of the first element greater than value (or equal to it when inclusive). */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            return ~index;
        }
        while (index > 0 && array[index - 1] == value) {
            index--;
        }
        if (!inclusive) {
            while (index < array.length && array[index] == value) {
                index++;
            }
        }
        return index;
    }

    public static Handler createHandler(Handler.Callback callback) {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper(), callback);
    }
}
