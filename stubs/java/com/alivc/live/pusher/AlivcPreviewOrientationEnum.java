// Stand-in for Aliyun live pusher SDK's AlivcPreviewOrientationEnum: the preview orientations the app uses.
package com.alivc.live.pusher;

public enum AlivcPreviewOrientationEnum {
    ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE_HOME_RIGHT, ORIENTATION_LANDSCAPE_HOME_LEFT
}
