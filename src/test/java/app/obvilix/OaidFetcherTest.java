/*
 * Checks how OaidFetcher gets an advertising id from a locally bound OaidIdService under
 * Robolectric, and how it hashes the app's signing certificate. In the first test the main looper,
 * which delivers the service connection, is idled only after a worker thread is blocked in a timed
 * wait inside getOaid. So the id is obtained through the waiting path rather than being ready
 * beforehand. A second fetcher then reuses the same service, and a fetcher whose bind action is
 * refused is checked for its state.
 */
package app.obvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import host.OaidIdService;
import java.security.MessageDigest;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidFetcherTest {
  @Test
  public void getOaidWaitsOffMainThreadForTheBoundService() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Registering the service's binder for its component lets bindService on the application
    // succeed, with the binder handed over once the main looper runs.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OaidIdService.class),
        Robolectric.setupService(OaidIdService.class).onBind(new Intent()));
    OaidFetcher huawei = new OaidFetcher(app, 0);
    assertEquals(1, huawei.state);
    assertNull(huawei.getOaid()); // the main thread does not wait
    FutureTask<String> waiting = new FutureTask<>(huawei::getOaid);
    Thread thread = new Thread(waiting);
    thread.start();
    while (thread.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
    shadowOf(Looper.getMainLooper()).idle();
    String id = waiting.get();
    assertEquals(36, id.length());
    assertTrue(huawei.isSupported());

    // A fetcher of type 1 binds the same service and must return exactly the id the type 0 fetcher
    // got.
    OaidFetcher oppo = new OaidFetcher(app, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(id, oppo.getOaid());
    assertTrue(oppo.isSupported());

    // With the bind action declared unbindable, a new type 0 fetcher ends in state 2 instead of
    // the 1 seen after a successful bind.
    shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
    assertEquals(2, new OaidFetcher(app, 0).state);
  }

  @Test
  public void signatureHashIsLowercaseSha1HexKeepingLeadingZeros() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    OaidFetcher fetcher = new OaidFetcher(app, 0);
    // With no signatures registered for the package, the hash is expected to be empty.
    assertEquals("", OaidFetcher.getSignatureHash(fetcher));
    byte[] cert = {0x0A, 0x01, 0x7F};
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
        new Signature[] {new Signature(cert)};
    StringBuilder hex = new StringBuilder();
    // Formats each digest byte as two lowercase hex digits, so 0x0a becomes "0a", not "a", and a
    // 20-byte SHA-1 always gives 40 characters.
    for (byte b : MessageDigest.getInstance("SHA-1").digest(cert)) hex.append(String.format("%02x", b));
    assertEquals(hex.toString(), OaidFetcher.getSignatureHash(fetcher));
  }
}
