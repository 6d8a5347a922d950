package com.melnevan.ramcharity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * A Picasso Transformation that crops the centre square of the picture to a circle. With a
 * size above 0 the circle is scaled to that many pixels across; otherwise it keeps the
 * picture's shorter side.
 */
public class CircleTransformation implements Transformation {
    private final int mSize;

    public CircleTransformation(Context context, int sizePx) {
        mSize = sizePx;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - side) / 2;
        int y = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, side, side);
        if (square != source) {
            source.recycle();
        }
        if (mSize > 0 && mSize != side) {
            Bitmap scaled = Bitmap.createScaledBitmap(square, mSize, mSize, true);
            if (scaled != square) {
                square.recycle();
            }
            square = scaled;
            side = mSize;
        }

        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = side / 2f;
        canvas.drawCircle(r, r, r, paint);
        square.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle(" + mSize + ")";
    }
}
