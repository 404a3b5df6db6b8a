/*
 * Rebuilds a ProgressBar's drawables from its styled attributes so that bitmap images tile
 * horizontally inside rounded shapes. loadAttributes reads the indeterminate and progress
 * drawables. It passes the first through convertAnimationDrawable and the second through
 * tileDrawable. tileDrawable recurses through wrapped and layered drawables and turns each
 * BitmapDrawable into a rounded ShapeDrawable with a repeating shader. Progress layers are clipped
 * to the level. The first bitmap met is kept in tileBitmap across calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.WrappedDrawable;

public class ProgressDrawableHelper {
    /**
     * Order matters: loadAttributes reads index 0 as the indeterminate drawable and index 1 as the
     * progress drawable.
     */
    public static final int[] PROGRESS_ATTRS = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
    /**
     * Null until tileDrawable meets a BitmapDrawable. After that it keeps the first bitmap, and
     * later bitmaps do not replace it.
     */
    public Bitmap tileBitmap;
    public final ProgressBar progressBar;

    public ProgressDrawableHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final Shape createRoundRectShape() {
        // Eight values give an x and a y radius for each of the four corners, all 5 pixels.
        float[] radii = new float[]{5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
        return new RoundRectShape(radii, null, null);
    }

    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means no fallback style resource is used beyond defStyleAttr.
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(this.progressBar.getContext(), attrs, PROGRESS_ATTRS, defStyleAttr, 0);
        Drawable drawable = attributes.getDrawable(0);
        if (drawable != null) {
            this.progressBar.setIndeterminateDrawable(this.convertAnimationDrawable(drawable));
        }

        drawable = attributes.getDrawable(1);
        if (drawable != null) {
            this.progressBar.setProgressDrawable(this.tileDrawable(drawable, false));
        }

        // Recycled only after both drawables are read; the array must not be touched afterwards.
        attributes.recycle();
    }

    /**
     * Drawables that are not wrapped, layered or bitmap are returned unchanged. A WrappedDrawable
     * is changed in place and the same wrapper is returned.
     */
    public Drawable tileDrawable(Drawable drawable, boolean clip) {
        if (drawable instanceof WrappedDrawable) {
            WrappedDrawable wrapped = (WrappedDrawable) drawable;
            Drawable inner = wrapped.getWrappedDrawable();
            if (inner != null) {
                // The inner drawable keeps the caller's clip flag.
                wrapped.setWrappedDrawable(this.tileDrawable(inner, clip));
            }
        } else {
            Drawable layer;
            if (drawable instanceof LayerDrawable) {
                LayerDrawable source = (LayerDrawable) drawable;
                int count = source.getNumberOfLayers();
                Drawable[] layers = new Drawable[count];

                int i;
                for (i = 0; i < count; ++i) {
                    int id = source.getId(i);
                    layer = source.getDrawable(i);
                    // Only the progress layers are clipped to the current level
                    boolean isProgressLayer;
                    if (id != android.R.id.progress && id != android.R.id.secondaryProgress) {
                        isProgressLayer = false;
                    } else {
                        isProgressLayer = true;
                    }

                    // Each layer is rebuilt recursively. Only the progress and secondaryProgress
                    // layers get clip=true, so they grow with the level while the background stays
                    // full.
                    layers[i] = this.tileDrawable(layer, isProgressLayer);
                }

                // A new LayerDrawable starts without ids. The loop below restores them so that
                // level changes still reach the progress layers by id.
                LayerDrawable tiled = new LayerDrawable(layers);

                for (i = 0; i < count; ++i) {
                    tiled.setId(i, source.getId(i));
                    // The layer gravity, size and inset accessors exist only from API 23. On older
                    // versions the rebuilt layers keep the defaults.
                    if (Build.VERSION.SDK_INT >= 23) {
                        LayerStateCopier.copyLayerProperties(source, tiled, i);
                    }
                }

                drawable = tiled;
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (this.tileBitmap == null) {
                    this.tileBitmap = bitmap;
                }

                ShapeDrawable shapeDrawable = new ShapeDrawable(this.createRoundRectShape());
                // REPEAT repeats the bitmap along the width. CLAMP stretches its edge pixels down
                // the height.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
                shapeDrawable.getPaint().setShader(shader);
                // Carries the original bitmap's color filter over, so any tint survives the
                // conversion.
                shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
                Drawable result;
                if (clip) {
                    // Gravity 3 is Gravity.LEFT and orientation 1 is ClipDrawable.HORIZONTAL, so
                    // the shape is revealed from the left. At level 5000 half the width shows.
                    result = new ClipDrawable(shapeDrawable, 3, 1);
                } else {
                    result = shapeDrawable;
                }

                drawable = result;
            }
        }

        return drawable;
    }

    /**
     * Non-animation drawables pass through unchanged. Each frame of an animation is tiled with
     * clipping on, and the frame durations and one-shot setting are copied.
     */
    public final Drawable convertAnimationDrawable(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable source = (AnimationDrawable) drawable;
            int frameCount = source.getNumberOfFrames();
            AnimationDrawable converted = new AnimationDrawable();
            converted.setOneShot(source.isOneShot());

            for (int i = 0; i < frameCount; ++i) {
                Drawable frame = this.tileDrawable(source.getFrame(i), true);
                // 10000 is the maximum drawable level, so each clipped frame draws at full width
                // instead of being hidden at the default level 0.
                frame.setLevel(10000);
                converted.addFrame(frame, source.getDuration(i));
            }

            converted.setLevel(10000);
            drawable = converted;
        }

        return drawable;
    }

    public Bitmap getTileBitmap() {
        return this.tileBitmap;
    }

    /**
     * Called only behind the API 23 check, because every accessor used here needs that level.
     */
    public static class LayerStateCopier {
        public static void copyLayerProperties(LayerDrawable source, LayerDrawable target, int index) {
            target.setLayerGravity(index, source.getLayerGravity(index));
            target.setLayerWidth(index, source.getLayerWidth(index));
            target.setLayerHeight(index, source.getLayerHeight(index));
            target.setLayerInsetLeft(index, source.getLayerInsetLeft(index));
            target.setLayerInsetRight(index, source.getLayerInsetRight(index));
            target.setLayerInsetTop(index, source.getLayerInsetTop(index));
            target.setLayerInsetBottom(index, source.getLayerInsetBottom(index));
            target.setLayerInsetStart(index, source.getLayerInsetStart(index));
            target.setLayerInsetEnd(index, source.getLayerInsetEnd(index));
        }
    }
}
