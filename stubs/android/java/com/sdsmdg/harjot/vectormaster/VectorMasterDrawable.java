// Stand-in for VectorMasterDrawable of com.sdsmdg.harjot.vectormaster: draws a vector drawable resource's paths, each recolourable by its name.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the resource's viewport and paths once in the constructor; draw then scales the viewport
 * to the bounds. Each path is read only for its fill colour, stroke colour and stroke width, so
 * attributes such as fillAlpha, strokeAlpha and trim paths are not read, although the library's
 * drawable reads them.
 */
public class VectorMasterDrawable extends Drawable {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final Context context;
    private final List<PathModel> pathModels = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportWidth;
    private float viewportHeight;
    private int alpha = 255;

    /**
     * Reads the viewport and every path of the resource; group transforms are not applied.
     */
    public VectorMasterDrawable(Context context, int resId) {
        this.context = context;
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 0f);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 0f);
                } else if ("path".equals(parser.getName())) {
                    PathModel model = new PathModel(parser.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")));
                    model.setFillColor(color(parser, "fillColor"));
                    model.setStrokeColor(color(parser, "strokeColor"));
                    model.setStrokeWidth(parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0f));
                    pathModels.add(model);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the vector drawable " + resId, e);
        }
    }

    /** A colour given as a literal or as a colour resource; transparent when absent. */
    private int color(XmlResourceParser parser, String attribute) {
        int resource = parser.getAttributeResourceValue(ANDROID, attribute, 0);
        return resource != 0 ? context.getColor(resource) : parser.getAttributeIntValue(ANDROID, attribute, 0);
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel model : pathModels) {
            if (name.equals(model.getName())) return model;
        }
        return null;
    }

    /** The viewport is stretched over the bounds; fills are drawn before strokes of each path. */
    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        if (viewportWidth <= 0 || viewportHeight <= 0) return;
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (PathModel model : pathModels) {
            if (model.getFillColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                setPaintColor(model.getFillColor());
                canvas.drawPath(model.getPath(), paint);
            }
            if (model.getStrokeColor() != 0 && model.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(model.getStrokeWidth());
                setPaintColor(model.getStrokeColor());
                canvas.drawPath(model.getPath(), paint);
            }
        }
        canvas.restore();
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
