// Stands in for a timed event list: its events, their positions and the items at a time.
package stream;

import java.util.List;

public interface Stream {
    int getEventCount();

    long getPosition(int index);

    int getResultCode(long time);

    List getItems(long time);
}
