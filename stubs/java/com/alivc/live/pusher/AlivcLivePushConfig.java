// Stand-in for Aliyun live pusher SDK's AlivcLivePushConfig: the push settings the app gives.
package com.alivc.live.pusher;

/**
 * Only stores each setting; the SDK's class also has getters for them.
 */
public class AlivcLivePushConfig {
    private AlivcResolutionEnum resolution;
    private AlivcQualityModeEnum qualityMode;
    private AlivcPreviewDisplayMode previewDisplayMode;
    private String networkPoorPushImage;
    private String pausePushImage;

    public void setResolution(AlivcResolutionEnum resolution) {
        this.resolution = resolution;
    }

    public void setQualityMode(AlivcQualityModeEnum qualityMode) {
        this.qualityMode = qualityMode;
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode previewDisplayMode) {
        this.previewDisplayMode = previewDisplayMode;
    }

    public void setNetworkPoorPushImage(String path) {
        this.networkPoorPushImage = path;
    }

    public void setPausePushImage(String path) {
        this.pausePushImage = path;
    }
}
