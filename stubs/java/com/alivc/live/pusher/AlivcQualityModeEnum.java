// Stand-in for Aliyun live pusher SDK's AlivcQualityModeEnum: the quality modes the app uses.
package com.alivc.live.pusher;

public enum AlivcQualityModeEnum {
    QM_RESOLUTION_FIRST
}
