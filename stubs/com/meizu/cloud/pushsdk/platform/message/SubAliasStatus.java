// Stands in for the Meizu push SDK's sub-alias status: the base status plus push id and alias.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
    private final String pushId;
    private final String alias;

    public SubAliasStatus(String code, String message, String pushId, String alias) {
        super(code, message);
        this.pushId = pushId;
        this.alias = alias;
    }

    public String getPushId() {
        return pushId;
    }

    public String getAlias() {
        return alias;
    }
}
