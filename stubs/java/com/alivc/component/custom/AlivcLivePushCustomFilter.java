// Stand-in for Aliyun live pusher SDK's AlivcLivePushCustomFilter: the beauty-filter hook around the preview.
package com.alivc.component.custom;

public interface AlivcLivePushCustomFilter {
    void customFilterCreate();

    void customFilterUpdateParam(float fSkinSmooth, float fWhiten, float fWholeFacePink, float fThinFaceHorizontal,
                                 float fCheekPink, float fShortenFaceVertical, float fBigEye);

    void customFilterSwitch(boolean on);

    int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra);

    void customFilterDestroy();
}
