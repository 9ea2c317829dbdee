// Stand-in for Aliyun's TaoFaceFilter face-detect add-on: frames pass through unchanged.
package com.alivc.live.detect;

import android.content.Context;

import com.alivc.component.custom.AlivcLivePushCustomDetect;

public class TaoFaceFilter implements AlivcLivePushCustomDetect {
    public TaoFaceFilter(Context context) {
    }

    @Override
    public void customDetectCreate() {
    }

    @Override
    public long customDetectProcess(long nv21Buffer, int width, int height, int textureID, int textureFormat, long timeStampNs) {
        return nv21Buffer;
    }

    @Override
    public void customDetectDestroy() {
    }
}
