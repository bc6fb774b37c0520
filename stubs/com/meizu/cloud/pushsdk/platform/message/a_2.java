// Stands in for the Meizu push SDK's renamed status serializer: b writes the base status fields.
package com.meizu.cloud.pushsdk.platform.message;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {
    private a_2() {
    }

    public static JSONObject b(JSONObject json, BasicPushStatus status) throws JSONException {
        json.put("code", status.getCode());
        json.put("message", status.getMessage());
        return json;
    }
}
