// Stands in for the futures library's list future: the completer attached to it.
package futures;

import concurrent.Settable;

public class Future {
    public Settable completer;
}
