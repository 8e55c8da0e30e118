/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window and
 * restores it afterwards. A global-layout listener on the first child of the content frame records
 * that child's height on the first pass. On every later pass it compares the window's visible
 * frame with the root view's height and rewrites the child's layout height whenever the visible
 * height changes.
 */
package app.ui.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightAdjuster {

    private FrameLayout.LayoutParams contentParams;
    private View contentView;
    private Activity activity;
    private int statusBarHeight;
    private int lastVisibleHeight;
    /**
     * Starts true so the listener captures the content height once, before any keyboard resize, as
     * the height to restore later.
     */
    private boolean firstLayout = true;
    private int contentHeight;

    private KeyboardHeightAdjuster(final Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        this.activity = activity;
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout){
                    contentHeight = contentView.getHeight();
                    firstLayout = false;
                }
                resizeForKeyboard();
            }
        });
        // The listener only fires on a later layout pass, so these params are set before
        // resizeForKeyboard reads them.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new KeyboardHeightAdjuster(activity);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void resizeForKeyboard() {
        int usableHeight = computeUsableHeight();
        // lastVisibleHeight starts at 0, so the first layout always takes this branch. Later
        // passes skip work until the visible height changes, which also stops the requestLayout
        // below from triggering endless passes.
        if (usableHeight != lastVisibleHeight) {
            //如果两次高度不一致
            int rootViewHeight = contentView.getRootView().getHeight();
            //将当前的窗口高度和总体高度进行对比.
            int heightDifference = rootViewHeight - usableHeight;
            // The keyboard counts as shown when over a quarter of the root is hidden. With a root
            // of 1920 and a visible height of 1000, the difference is 920, which is above 480. The
            // content height then becomes 1000, plus the status bar height from API 19 on.
            if (heightDifference > (rootViewHeight / 4)) {
                //软键盘显示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    //现在的高度设置为 可用高度 + 状态栏高度
                    contentParams.height = rootViewHeight - heightDifference + statusBarHeight;
                } else {
                    contentParams.height = rootViewHeight - heightDifference;
                }
            } else {
                contentParams.height = contentHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = usableHeight;
        }
    }

}
