// Stands in for the WeChat open SDK's SendReqCallback: told whether a request was sent.
package com.tencent.mm.opensdk.openapi;

public interface SendReqCallback {
    void onSendFinish(boolean sent);
}
