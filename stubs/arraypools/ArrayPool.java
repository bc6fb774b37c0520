// Stands in for Glide's array pool: reuses byte buffers.
package arraypools;

import java.util.ArrayDeque;

public final class ArrayPool {
    private final ArrayDeque<byte[]> arrays = new ArrayDeque<>();

    public synchronized byte[] get(int size) {
        // Takes the newest array that fits, where Glide's pool picks the smallest fitting one.
        for (byte[] array : arrays) {
            if (array.length >= size) {
                arrays.remove(array);
                return array;
            }
        }
        return new byte[size];
    }

    public synchronized void put(byte[] array) {
        arrays.push(array);
    }
}
