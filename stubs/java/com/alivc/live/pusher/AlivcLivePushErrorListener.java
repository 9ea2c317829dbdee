// Stand-in for Aliyun live pusher SDK's AlivcLivePushErrorListener.
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher livePusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher livePusher, AlivcLivePushError error);
}
