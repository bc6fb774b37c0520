// Stands in for the futures library's resolver (renamed l0.i): starts the work that completes the
// completer, and names it.
package l0;

public interface i {
    Object r(h_2 completer) throws Exception;
}
