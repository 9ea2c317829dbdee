// Stand-in for Aliyun live pusher SDK's AlivcResolutionEnum: the push resolutions the app uses.
package com.alivc.live.pusher;

public enum AlivcResolutionEnum {
    RESOLUTION_720P
}
