// Stands in for Play services' Task (renamed t4.p): done once with a result or an exception; each
// listener runs on its executor (the main thread when none is given) when the task is done, at once
// if it already is.
package t4;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class p_2 {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public p_2 c(Executor executor, f_2 listener) {
        return when(executor, () -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public p_2 g(e_2 listener) {
        return when(j_2.a, () -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    public p_2 addOnCompleteListener(tasks.CompletionListener listener) {
        return when(j_2.a, () -> listener.onComplete(this));
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        if (!complete || exception != null) throw new IllegalStateException("task has no result", exception);
        return result;
    }

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(Object value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) throw new IllegalStateException("task is already complete");
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable job : run) job.run();
    }

    private p_2 when(Executor executor, Runnable listener) {
        Runnable job = () -> executor.execute(listener);
        synchronized (this) {
            if (!complete) {
                waiting.add(job);
                return this;
            }
        }
        job.run();
        return this;
    }
}
