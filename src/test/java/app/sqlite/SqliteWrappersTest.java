package app.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteWrappersTest {
  @Test
  public void batchCollectsResultsAndErrorsButNotTransactionalCalls() {
    Map args = new HashMap();
    args.put("method", "query");
    args.put("transactionId", null);
    MapMethodCall ok = new MapMethodCall(args, false);
    MapMethodCall bad = new MapMethodCall(args, false);
    MapMethodCall quiet = new MapMethodCall(args, true);
    assertEquals("query", ok.getMethod());
    assertTrue(ok.hasTransactionId());
    ok.getResult().success(Arrays.asList(1, 2));
    bad.getResult().error("sql", "no such table");
    quiet.getResult().success(3);

    ArrayList out = new ArrayList();
    ok.addResultTo(out);
    bad.addErrorTo(out);
    quiet.addResultTo(out);
    quiet.addErrorTo(out);
    Map error = new HashMap();
    error.put("code", "sqlite_error");
    error.put("message", "no such table");
    error.put("data", "sql");
    assertEquals(Arrays.asList(Map.of("result", Arrays.asList(1, 2)), Map.of("error", error)), out);
  }

  @Test
  public void channelCallForwardsErrorsUnderSqliteError() {
    List<String> seen = new ArrayList<>();
    MethodChannel.Result result = new MethodChannel.Result() {
      public void success(Object r) { seen.add("success " + r); }
      public void error(String c, String m, Object d) { seen.add(c + " " + m + " " + d); }
      public void notImplemented() { }
    };
    Map args = new HashMap();
    args.put("sql", "SELECT 1");
    MethodCallAdapter call = new MethodCallAdapter(new MethodCall("execute", args), result);
    assertEquals("SELECT 1", call.getArgument("sql"));
    assertEquals(false, call.hasTransactionId());
    call.getResult().success(1);
    call.getResult().error("details", "boom");
    assertEquals(Arrays.asList("success 1", "sqlite_error boom details"), seen);
  }
}
