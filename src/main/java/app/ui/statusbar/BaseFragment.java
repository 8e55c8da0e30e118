package app.ui.statusbar;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.carousel.LoadingDialog;
import app.log.AppLogger;

public class BaseFragment extends Fragment{

    private boolean initialized = false;

    /**
     * The flag is set before onLazyInit runs, so the hook fires at most once per instance, even
     * when both callers below reach this point.
     */
    private void initIfReady(){
        if(!this.initialized && this.R() && this.S() != null){
            this.initialized = true;
            this.onLazyInit();
            AppLogger.printer.d("BaseFragment", "init:"+this.getClass().getName());
        }
    }

    @Override
    public void B0() {
        super.B0();
    }

    @Override
    public void J0() {
        super.J0();
    }

    @Override
    public void O0() {
        super.O0();
    }

    @Override
    public void b2(boolean isVisibleToUser) {
        super.b2(isVisibleToUser);
        // Initialization is attempted from both callbacks, because either one may be the first
        // after which the conditions in initIfReady all hold.
        this.initIfReady();
    }

    @Override
    public void Q0() {
        super.Q0();
        this.initIfReady();
    }

    /**
     * Called once, the first time the Fragment is visible to the user and has a view.
     * Child Fragments may override this
     */
    public void onLazyInit(){}

    @Override
    public void q0(Context context) {
        super.q0(context);
    }

    private LoadingDialog loadingDialog;
    /**
     * Built on first use and then reused. The back key can cancel it, but a touch outside cannot.
     */
    public LoadingDialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.p());
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(true);
        }
        return this.loadingDialog;
    }

    public LoadingDialog setLoadingDialogVisible(boolean isVisible) {
        LoadingDialog dialog = this.getLoadingDialog();
        // The dialog is still created when this check fails, so callers always get a non-null
        // instance.
        if (!this.a0()) {
            return dialog;
        }
        if (isVisible) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
        return dialog;
    }

    public int getStatusBarHeight(){
        int resourceId = F().getIdentifier("status_bar_height",
                "dimen", "android");
        return F().getDimensionPixelSize(resourceId);
    }

    public void applyStatusBarPadding(View view){
        if(view == null)return;

        // Adds to the existing top padding, so calling this twice on one view adds the status bar
        // height twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop() + this.getStatusBarHeight(),
                    view.getPaddingRight(),
                    view.getPaddingBottom());
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return false;
    }

}
