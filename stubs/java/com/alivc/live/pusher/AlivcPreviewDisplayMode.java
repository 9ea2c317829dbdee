// Stand-in for Aliyun live pusher SDK's AlivcPreviewDisplayMode: the preview fill modes the app uses.
package com.alivc.live.pusher;

public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
}
