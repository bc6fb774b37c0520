// Stands in for the push SDK's status serializer: the status, its keys and its JSON text.
package lookup;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;

public interface Lookup {
    String serialize();

    String getExtraKey();

    String getKey();

    BasicPushStatus getStatus();
}
