package app.status;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;

/**
 * Turns one kind of push status into the text kept under its keys.
 */
public interface StatusFactory {
    String serializeSubTagsStatus();

    String getExtraKey();

    String getStatusKey();

    BasicPushStatus getPushStatus();
}
