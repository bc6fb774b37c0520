// Stands in for the list widget's adapter-helper callback (nothing of it is called).
package widgets;

public interface AdapterCallback {
}
