// Stand-in for Aliyun's TaoBeautyFilter beauty add-on: frames pass through unchanged.
package com.alivc.live.filter;

import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class TaoBeautyFilter implements AlivcLivePushCustomFilter {
    @Override
    public void customFilterCreate() {
    }

    /**
     * All the parameters are ignored here, while the real filter applies these beauty levels.
     */
    @Override
    public void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink, float fThinFaceHorizontal,
                                        float fCheekPink, float fShortenFaceVertical, float fBigEye) {
    }

    @Override
    public void customFilterSwitch(boolean on) {
    }

    @Override
    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        return inputTexture;
    }

    @Override
    public void customFilterDestroy() {
    }
}
