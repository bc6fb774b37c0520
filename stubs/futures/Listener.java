// Stands in for the futures library's resolver: attaches a completer, answers a debug tag.
package futures;

import concurrent.Settable;

public interface Listener {
    Object setFuture(Settable settable);
}
