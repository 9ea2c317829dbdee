// Stand-in for Aliyun live pusher SDK's AlivcLivePushError: an error report (the stand-in pusher raises none).
package com.alivc.live.pusher;

public class AlivcLivePushError {
}
