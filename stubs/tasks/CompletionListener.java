// Stands in for Play services' OnCompleteListener (renamed tasks).
package tasks;

public interface CompletionListener {
    void onComplete(t4.p_2 task);
}
