// Stand-in for Aliyun live pusher SDK's AlivcLivePushCustomDetect: the face-detect hook around the preview.
package com.alivc.component.custom;

public interface AlivcLivePushCustomDetect {
    void customDetectCreate();

    long customDetectProcess(long nv21Buffer, int width, int height, int textureID, int textureFormat, long timeStampNs);

    void customDetectDestroy();
}
