/*
 * Draws a bitmap stretched to fill the last bounds set. At radius 0 it is drawn directly;
 * otherwise it is drawn through a cached BitmapShader clipped to a rounded rectangle. The shader
 * is rebuilt after a radius or bounds change, or when a different bitmap is passed in.
 */
package ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.FloatRange;

public class RoundedBitmapPainter implements BitmapPainter {

    /**
     * Float copy of the last bounds set; it is both the draw target and the shader's origin.
     */
    private final RectF bounds = new RectF();
    private float radius;
    private Shader shader;
    /**
     * The bitmap the cached shader was built from; draw compares it by reference.
     */
    private Bitmap shaderBitmap;

    public RoundedBitmapPainter(@FloatRange(from = 0) float radius) {
        setRadius(radius);
    }

    public void setRadius(@FloatRange(from = 0) float radius) {
        // Negative radii clamp to 0, for example -3 becomes 0; the shader is reset only when the
        // value actually changes.
        radius = Math.max(0, radius);
        if (radius != this.radius) {
            this.radius = radius;
            shader = null;
        }
    }

    @FloatRange(from = 0)
    public float getRadius() {
        return radius;
    }

    @Override
    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        shader = null;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Bitmap bitmap) {
        if (radius == 0) {
            // The bitmap is stretched into the bounds, and the paint's shader is not touched on
            // this path.
            canvas.drawBitmap(bitmap, null, bounds, paint);
            return;
        }

        // The shader is rebuilt after a radius or bounds change, or when a different bitmap is
        // passed in.
        if (shader == null || bitmap != shaderBitmap) {
            shaderBitmap = bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(bounds.left, bounds.top);
            // preScale applies the scale before the translation. Example: a 100x50 bitmap in
            // bounds at (10,20) of size 200x100 gives scale 2 on both axes, so bitmap point (x,y)
            // maps to (10+2x, 20+2y) and fills the bounds.
            matrix.preScale(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            shader.setLocalMatrix(matrix);
        }
        // The shader stays set on the caller's paint after drawing.
        paint.setShader(shader);

        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
