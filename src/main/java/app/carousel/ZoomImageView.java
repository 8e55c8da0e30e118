/*
 * Displays a drawable through an image matrix that the user can drag, pinch-zoom, rotate in
 * quarter turns, and double-tap to switch between fit and a zoomed scale. Each gesture copies
 * matrix into savedMatrix on finger down and rebuilds matrix from that copy on every move. mode
 * tracks the gesture as it goes from NONE to DRAG or PENDING_ZOOM, then to ZOOM or ROTATE, until a
 * finger lifts. clampScale keeps the image at least at the fit scale, and centerImage removes gaps
 * at the edges. A single tap reaches the stored click listener after 300 ms unless a second tap
 * turns it into a zoom.
 */
package app.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView
{
    /**
     * Intrinsic drawable size, with width and height swapped after each odd quarter turn, so the
     * fit scale min(viewWidth / baseWidth, viewHeight / baseHeight) uses the rotated dimensions.
     */
    public float baseWidth, baseHeight;
    /**
     * Unrotated intrinsic size; centerImage maps this rectangle through the matrix to find the
     * bounds on screen.
     */
    public float imageWidth, imageHeight;
    public float viewWidth, viewHeight;
    public Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken when a gesture starts. Each move rebuilds from it, so a move applies
     * the total change since the start instead of adding up steps.
     */
    public Matrix savedMatrix = new Matrix();
    public int mode = MODE_NONE;
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_ZOOM = 2;
    public static final int MODE_ROTATE = 3;
    public static final int MODE_PENDING_ZOOM = 4;
    public static final float MAX_ZOOM_SCALE = 4.0f;
    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();
    public PointF midPoint = new PointF();
    public PointF lastTapPoint = new PointF();
    public long lastTapTime = 0;
    public double rotation = 0.0;
    /**
     * Finger separation when the second finger went down; the pinch scale is the current
     * separation divided by this.
     */
    public float startDistance = 1f;

    /**
     * Called only by the delayed single-tap runnable, because onTouchEvent consumes every event
     * and never passes it to the base class.
     */
    private View.OnClickListener clickListener;
    private Runnable singleTapRunnable;

    public ZoomImageView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateDrawableSize();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        updateDrawableSize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateDrawableSize();
    }

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public ZoomImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    private void initView() {
        setScaleType(ScaleType.MATRIX);
    }

    private void updateDrawableSize() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // A new image resets the size fields and the matrix, so any zoom or quarter turn from the
        // previous image is dropped.
        imageWidth = baseWidth = drawable.getIntrinsicWidth();
        imageHeight = baseHeight = drawable.getIntrinsicHeight();
        resetMatrix();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // On the first layout the image is fitted from scratch. On later resizes the current zoom
        // is kept, raised to at least fit, and recentered.
        if (oldw == 0) {
            resetMatrix();
        } else {
            clampScale();
            centerImage();
            setImageMatrix(matrix);
        }
    }

    private void resetMatrix() {
        // Needs both the view size and the image size, so the fit is done by whichever of layout
        // and setting the image happens second.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        mode = MODE_NONE;
        // A zero scale makes clampScale fall back to setScale(rt, rt). Example: a 2000×1000 image
        // in a 1000×1000 view gets rt = 0.5, so it shows as 1000×500, and centerImage moves it
        // down by (1000 − 500) / 2 = 250.
        matrix.setScale(0f , 0f);
        clampScale();
        centerImage();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        PointF movedPoint;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                endPoint.set(event.getX(), event.getY());
                mode = MODE_DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A third or later finger is ignored.
                if (event.getPointerCount() > 2) {
                    break;
                }
                startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                // Fingers closer than 10 px do not start a two-finger gesture, which also keeps
                // startDistance away from zero.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(0), event.getY(0));
                    endPoint.set(event.getX(1), event.getY(1));
                    midPoint.set((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
                    mode = MODE_PENDING_ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == MODE_PENDING_ZOOM) {
                    // movedPoint is where the second finger would be if the first had stayed at
                    // startPoint, so sliding both fingers together does not count as movement.
                    float centerX = event.getX(1) - event.getX(0) + startPoint.x;
                    float centerY = event.getY(1) - event.getY(0) + startPoint.y;
                    movedPoint = new PointF(centerX, centerY);
                    double distance1 = distance(endPoint.x, endPoint.y, movedPoint.x, movedPoint.y);
                    double distance2 = distance(startPoint.x, startPoint.y, movedPoint.x, movedPoint.y);
                    double distance3 = distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                    // After 10 px of relative motion, the law of cosines gives the angle at
                    // endPoint between the old finger line and the motion. Between 45° and 135°
                    // the motion is mostly sideways, meaning rotate; otherwise it runs along the
                    // line, meaning zoom. Example: fingers at (0,0) and (100,0) moving to (100,20)
                    // give cos = 0, or 90°, so rotate; moving to (120,0) gives cos = −1, or 180°,
                    // so zoom.
                    if (distance1 >= 10d) {
                        double angle = Math.acos((distance1 * distance1 + distance3 * distance3 - distance2 * distance2) / (2f * distance1 * distance3));
                        if (angle > Math.PI / 4d && angle < 3d * Math.PI / 4d) {
                            // rotate triggered
                            mode = MODE_ROTATE;
                            rotation = 0f;
                        } else {
                            // zoom triggered
                            mode = MODE_ZOOM;
                        }
                    }
                }

                // A mode just chosen above is handled by these branches in the same move event.
                if (mode == MODE_DRAG) {
                    matrix.set(savedMatrix);
                    endPoint.set(event.getX(), event.getY());
                    // Applies the total offset since ACTION_DOWN to the saved copy. centerImage
                    // then keeps the image from leaving the edges, or centers it if it is smaller
                    // than the view.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    centerImage();
                    setImageMatrix(matrix);
                } else if (mode == MODE_ZOOM) {
                    float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (distance > 10f) {
                        matrix.set(savedMatrix);
                        float scale = distance / startDistance;
                        // computeZoomLimit reads matrix just after it was reset to the saved copy,
                        // so the final scale stays at or below max(fit, 4). For example, from a
                        // scale of 0.5 the ratio is capped at 8; clampScale then keeps the scale
                        // at or above fit.
                        scale = Math.min(scale, computeZoomLimit());
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        clampScale();
                        centerImage();
                        setImageMatrix(matrix);
                    }
                } else if (mode == MODE_ROTATE) {
                    float centerX = event.getX(1) - event.getX(0) + startPoint.x;
                    float centerY = event.getY(1) - event.getY(0) + startPoint.y;
                    movedPoint = new PointF(centerX, centerY);
                    double distance1 = distance(endPoint.x, endPoint.y, movedPoint.x, movedPoint.y);
                    double distance2 = distance(startPoint.x, startPoint.y, movedPoint.x, movedPoint.y);
                    double distance3 = distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
                    if (distance2 > 10d) {
                        // Law of cosines for the angle at startPoint between the original and
                        // current finger lines; this runs only when the fingers are more than 10
                        // px apart.
                        double angle = Math.acos((1d * distance2 * distance2 + distance3 * distance3 - distance1 * distance1) / (distance2 * 2d * distance3));
                        // sign of the cross product decides the rotation direction
                        double z = (double) (endPoint.y - startPoint.y) * movedPoint.x + (double) (startPoint.x - endPoint.x) * movedPoint.y + (endPoint.x * startPoint.y - startPoint.x * endPoint.y);
                        // rotation ends up between 0 and 2π. It is applied about the midpoint,
                        // with no clamping or centering until release.
                        if (z > 0) {
                            rotation = Math.PI * 2d - angle;
                        } else {
                            rotation = angle;
                        }
                        matrix.set(savedMatrix);
                        matrix.postRotate((float) (rotation * 180d / Math.PI), this.midPoint.x, this.midPoint.y);
                        setImageMatrix(matrix);
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:

                if (mode == MODE_DRAG) {
                    // A one-finger touch that ended within 50 px of where it started counts as a
                    // tap.
                    if (distance(startPoint.x, startPoint.y, endPoint.x, endPoint.y) < 50f) {
                        long time = System.currentTimeMillis();
                        // A tap within 300 ms and 50 px of the previous tap is a double tap: the
                        // pending single-tap click is cancelled and zoom is switched at the tap
                        // point.
                        if (time - lastTapTime < 300L && distance(startPoint.x, startPoint.y, lastTapPoint.x, lastTapPoint.y) < 50f) {
                            if (singleTapRunnable != null) {
                                removeCallbacks(singleTapRunnable);
                            }
                            zoomAt(startPoint.x, startPoint.y);
                            // Storing zero as the tap time stops a quick third tap from pairing
                            // with this one as another double tap.
                            time = 0L;
                        } else {
                            // The click waits 300 ms so that a second tap can still cancel it.
                            postDelayed(singleTapRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (clickListener != null) {
                                            clickListener.onClick(ZoomImageView.this);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 300L);
                        }
                        lastTapPoint.set(startPoint);
                        lastTapTime = time;
                    }
                } else if (mode == MODE_ROTATE) {
                    // Snaps to the nearest quarter turn, relative to the gesture's start. 100°
                    // (1.745 rad) gives floor((1.745 + 0.785) / 1.571) = 1, so 90°; 350° gives 4,
                    // which wraps to 0.
                    int rotate = (int) Math.floor((rotation + Math.PI / 4d) / (Math.PI / 2d));
                    if(rotate == 4)
                    {
                        rotate = 0;
                    }
                    matrix.set(savedMatrix);
                    matrix.postRotate(rotate * 90, midPoint.x, midPoint.y);
                    // Odd quarter turns swap the base size, so the fit is measured against the
                    // rotated image before clamping.
                    if(rotate == 1 || rotate == 3)
                    {
                        float tmp = baseWidth;
                        baseWidth = baseHeight;
                        baseHeight = tmp;
                        clampScale();
                    }
                    centerImage();
                    setImageMatrix(matrix);
                }

                mode = MODE_NONE;
                break;
        }

        // Consuming every event keeps later pointers and the final up coming to this view.
        return true;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    private void zoomAt(float targetX, float targetY) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Scale is |scaleX| + |skewX|. This equals the true scale while rotation is a multiple of
        // 90°, because one of the two is then zero.
        float scale = Math.abs(values[0]) + Math.abs(values[1]);
        float rt = Math.min(viewWidth / baseWidth, viewHeight / baseHeight);
        float dscale;
        // Near fit (0.01 tolerance) zooms in to max(rt, 4); otherwise returns to fit. Either way
        // the image is recentered so no gap shows at an edge.
        if (scale <= rt + 0.01d) {
            // With fit 0.5: from scale 0.5, dscale = 4 / 0.5 = 8 reaches 4; from scale 2, dscale =
            // 0.5 / 2 = 0.25 returns to fit. The tap point stays fixed until centering.
            dscale = Math.max(rt, MAX_ZOOM_SCALE) / scale;
            matrix.postScale(dscale, dscale, targetX, targetY);
            centerImage();
        } else {
            dscale = rt / scale;
            matrix.postScale(dscale, dscale, targetX, targetY);
            centerImage();
        }
        setImageMatrix(matrix);
    }

    /**
     * Can only raise the scale to the fit value rt, never lower it; every caller recenters
     * afterwards.
     */
    private void clampScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = Math.abs(values[0]) + Math.abs(values[1]);
        float rt = Math.min(viewWidth / baseWidth, viewHeight / baseHeight);
        if (scale < rt) {
            if (scale > 0f) {
                // Multiplies the four linear entries by rt / scale, leaving the translation
                // entries and the rotation unchanged.
                double factor = rt / scale;
                values[0] *= factor; values[1] *= factor;
                values[3] *= factor; values[4] *= factor;
                matrix.setValues(values);
            } else {
                // A zero scale, as set by resetMatrix, is replaced by a plain fit scale with no
                // translation.
                matrix.setScale(rt, rt);
            }
        }
    }

    /**
     * Per axis, a mapped image smaller than the view is centered. Otherwise a gap at the left or
     * top edge is closed first, then one at the right or bottom. Example: an image 1500 px wide
     * with left = 100 in a 1000-px view gets dx = −100.
     */
    private void centerImage() {

        float dx, dy;

        RectF viewRect = new RectF(0, 0, imageWidth, imageHeight);
        // mapRect returns the axis-aligned bounds of the transformed image, so any rotation is
        // included.
        matrix.mapRect(viewRect);

        // These locals hold the mapped image size and hide the view-size fields, which are read
        // through this.
        float viewHeight = viewRect.height();
        float viewWidth = viewRect.width();

        if (viewWidth < this.viewWidth) {
            dx = (this.viewWidth - viewWidth) / 2 - viewRect.left;
        } else if (viewRect.left > 0f) {
            dx = -viewRect.left;
        } else if (viewRect.right < this.viewWidth) {
            dx = this.viewWidth - viewRect.right;
        } else {
            dx = 0;
        }

        if (viewHeight < this.viewHeight) {
            dy = (this.viewHeight - viewHeight) / 2 - viewRect.top;
        } else if (viewRect.top > 0f) {
            dy = -viewRect.top;
        } else if (viewRect.bottom < this.viewHeight) {
            dy = this.viewHeight - viewRect.bottom;
        } else {
            dy = 0;
        }

        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns the factor that would bring the current scale to max(fit, 4): scale 2 with fit 0.5
     * gives 4 / 2 = 2.
     */
    private float computeZoomLimit() {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = Math.abs(values[0]) + Math.abs(values[1]);
        float rt = Math.min(viewWidth / baseWidth, viewHeight / baseHeight);
        rt = Math.max(rt, MAX_ZOOM_SCALE);
        return rt / scale;
    }
}
