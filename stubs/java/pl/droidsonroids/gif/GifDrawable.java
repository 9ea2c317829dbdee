// Stand-in for android-gif-drawable's GifDrawable (its native decoder cannot load on the JVM):
// shows the GIF's first frame, decoded by BitmapFactory, and does not animate.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
