// Stands in for the Meizu push SDK's base push status: a result code and message.
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    private final String code;
    private final String message;

    public BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
