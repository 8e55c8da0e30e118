/*
 * Turns an activity's window, its content area or single views into Bitmaps, and reads screen,
 * status bar, title bar and navigation bar sizes used to crop them. Window captures take a bitmap
 * from the decor view's drawing cache and then disable and destroy that cache. View captures draw
 * the view onto a Canvas backed by a new bitmap. scaleBitmap and cropBitmap reshape a captured
 * bitmap afterwards.
 */
package app.fileutil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ScreenshotUtils {
    public static Bitmap captureActivity(Activity activity){
        // Crops off the status bar and a navigation bar shown at the bottom. For example, a decor
        // view 1920 tall with a 72 status bar and a 144 navigation bar gives a bitmap 1704 tall,
        // starting at row 72.
        int statusBarHeight = getStatusBarHeightFromFrame(activity);
        View decorView = activity.getWindow().getDecorView();
        // Only a bar that is shown lies below the visible frame.
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int navigationBarHeight = decorView.getMeasuredHeight() - frame.bottom;
        // The drawing cache holds the whole decor view, bars included; the cropped bitmap is taken
        // from it before the cache is disabled and destroyed.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, statusBarHeight, decorView.getMeasuredWidth(), decorView.getMeasuredHeight() - statusBarHeight - navigationBarHeight);
        decorView.setDrawingCacheEnabled(false);
        decorView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Draws the content view, then drops offsetTop rows at the top and offsetBottom at the bottom.
     * For example, 1600 rows with offsets 100 and 200 leave 1300 rows, starting at row 100.
     */
    public static Bitmap captureContentArea(Activity activity, int offsetTop, int offsetBottom){
        Bitmap bitmap = ScreenshotUtils.captureView(activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT));
        return cropBitmap(bitmap, offsetTop, offsetBottom);
    }

    /**
     * Uses the view's current laid-out size, so the view must already be laid out; a width or
     * height of zero makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureView(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the system dimension whether or not a bar is shown; captureActivity measures the shown
     * bar instead. A missing resource gives identifier 0, and getDimensionPixelSize then throws
     * Resources.NotFoundException.
     */
    public static int getNavigationBarHeight(Activity activity)
    {
        Resources resources = activity.getResources();
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getScreenHeight(Context context) {
        int height;
        // The test is strictly greater, so API 13 itself takes the older getHeight path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
            height = point.y;
        } else {
            height = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        return height;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getScreenWidth(Context context) {
        int width;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
            width = point.x;
        } else {
            width = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }
        return width;
    }

    public static int getDisplayWidthPixels(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * The top of the window's visible display frame is where the status bar ends.
     */
    public static int getStatusBarHeightFromFrame(Activity activity)
    {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Reads the value by reflection on the platform's internal dimension class. Any failure is
     * printed and gives -1.
     */
    public static int getStatusBarHeightFromResources(Context context) {
        int height = -1;

        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
            height = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * getIdentifier returns 0 when the resource is not found, which leaves the height at 0 instead
     * of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resId > 0) {
            height = context.getResources().getDimensionPixelSize(resId);
        }
        return height;
    }

    public static int getTitleBarHeight(Activity activity)
    {
        int statusBarHeight = getStatusBarHeightFromFrame(activity);
        // For example, a content top of 216 minus a 72 status bar gives 144.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;
    }

    /**
     * Returns origin itself when the size already matches. Otherwise origin is recycled, so
     * callers must use only the result. Scaling 400x200 to 200x50 uses factors 0.5 and 0.25.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if(null == origin) {
            return null;
        }
        Bitmap result = null;
        int height = origin.getHeight();
        int width = origin.getWidth();
        if(height == newHeight && width == newWidth) {
            result = origin;
        } else {
            float scaleWidth = (float)newWidth / (float)width;
            float scaleHeight = (float)newHeight / (float)height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            result = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
            if (!origin.isRecycled()) {
                origin.recycle();
            }
        }
        return result;
    }

    /**
     * Keeps the bars, unlike captureActivity.
     */
    public static Bitmap captureWholeScreen(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache(), 0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight());
        decorView.setDrawingCacheEnabled(false);
        decorView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Builds every adapter row anew, not just the visible ones, at the list's width and each row's
     * natural height, then stacks the rows. Rows 100, 150 and 120 tall give a 370-row bitmap,
     * drawn at 0, 100 and 250. All row caches stay in memory until the drawing loop recycles each
     * one.
     */
    public static Bitmap captureListView(ListView listView){
        int count = listView.getAdapter().getCount();
        ArrayList<Bitmap> items = new ArrayList<Bitmap>();
        int totalHeight = 0;
        for(int i = 0 ; i < count ; i++ ){
            View itemView = listView.getAdapter().getView(i, null, listView);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
            itemView.setDrawingCacheEnabled(true);
            itemView.buildDrawingCache();
            items.add(itemView.getDrawingCache());
            totalHeight += itemView.getMeasuredHeight();
        }
        Bitmap result = Bitmap.createBitmap(listView.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        int top = 0;
        for(int i = 0;i<items.size();i++){
            Bitmap item = items.get(i);
            canvas.drawBitmap(item, 0.0F, (float) top, paint);
            top += item.getHeight();
            item.recycle();
        }
        return result;
    }
    /**
     * The children's summed heights cover the part scrolled out of view. Each child's background
     * is set to white and stays white after the capture. RGB_565 keeps no alpha.
     */
    public static Bitmap captureScrollView(ScrollView scrollView){
        int totalHeight = 0;
        for(int i = 0;i<scrollView.getChildCount();i++){
            totalHeight+=scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), totalHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Lays the view out at its layout params' width and height, which must be pixel sizes. The
     * bitmap has the given size, which does not depend on that layout.
     */
    public static Bitmap captureViewWithSize(View view,int width,int height){
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.layout(0,0,params.width,params.height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Drawing the source shifted up by offsetTop puts its row offsetTop at row 0 of a result that
     * is offsetTop + offsetBottom rows shorter.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int offsetTop, int offsetBottom){
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight()-offsetTop-offsetBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, -offsetTop, null);
        canvas.save();
        canvas.restore();
        return result;
    }
}
