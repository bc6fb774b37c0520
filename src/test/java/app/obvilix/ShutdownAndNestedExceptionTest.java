/*
 * Checks that ConnectionShutdownJob, when run, hands its code and cause to the callback of the
 * Connection it was built with, and that NestedException shows its wrapped cause in both toString
 * and printStackTrace.
 */
package app.obvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutdownAndNestedExceptionTest {
  @Test
  public void shutdownJobDisconnectsOwnerWithCodeAndCause() {
    List<String> seen = new ArrayList<>();
    Exception cause = new NestedException("io");
    // The callback records each disconnect as "code message", so one run must leave exactly one
    // entry, "18 io".
    ConnectionShutdownJob job = new ConnectionShutdownJob(new Connection((code, e) -> seen.add(code + " " + e.getMessage())), 18, cause);
    job.run();
    assertEquals(List.of("18 io"), seen);
    // The description joins a fixed prefix, the code, a comma and the cause's message, ending with
    // ": ".
    assertEquals("shutdown the connection. 18, io: ", job.a());
  }

  @Test
  public void nestedExceptionShowsItsCause() {
    NestedException wrapped = new NestedException(new IllegalStateException("inner"));
    // A NestedException built from a cause alone prints just a newline and the caused-by line
    // holding the cause's class and message.
    assertEquals("\n  -- caused by: java.lang.IllegalStateException: inner", wrapped.toString());
    StringWriter out = new StringWriter();
    wrapped.printStackTrace(new PrintWriter(out));
    assertTrue(out.toString().contains("Nested Exception: \njava.lang.IllegalStateException: inner"));
  }
}
