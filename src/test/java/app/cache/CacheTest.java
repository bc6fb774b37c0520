/*
 * Robolectric test for three cache helpers. It checks that CacheTask ordering ignores the
 * predicate and rejects null, that a held write lock blocks a read lock on another thread, and
 * that a CacheEntry survives Java serialization.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
  @Test
  public void tasksRankEquallyLocksExcludeAndEntriesSerialize() throws Exception {
    CacheTask a = new CacheTask(null, (url, headers) -> true);
    CacheTask b = new CacheTask(null, (url, headers) -> false);
    // Two tasks whose predicates answer differently still compare as equal. Comparing with null
    // throws NullPointerException instead of returning a value.
    assertEquals(0, a.compareTo(b));
    assertThrows(NullPointerException.class, () -> a.compareTo(null));

    CacheLocks.writeLock.lock();
    try {
      // tryLock runs on a separate executor thread, so the result shows whether another thread can
      // read while the write lock is held here.
      assertFalse(Executors.newSingleThreadExecutor().submit(() -> CacheLocks.readLock.tryLock()).get());
    } finally {
      CacheLocks.writeLock.unlock();
    }

    CacheEntry entry = new CacheEntry();
    entry.key = "k";
    entry.data = new byte[] {1, 2};
    entry.headers = new HashMap();
    entry.headers.put("ETag", "x");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The entry is written and read back through object streams. The data bytes and the headers
    // map must come back equal, not just non-null.
    new ObjectOutputStream(bytes).writeObject(entry);
    CacheEntry back = (CacheEntry) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertArrayEquals(entry.data, back.data);
    assertEquals(entry.headers, back.headers);
  }
}
