/*
 * Base fragment that runs a one-time lazy initialisation hook once it is both visible to the user
 * and has a view. It also offers a shared loading dialog and status-bar padding helpers.
 * Visibility and resume callbacks both funnel into one readiness check, so whichever arrives last
 * triggers the hook.
 */
package app.ui.statusbar;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.carousel.LoadingDialog;
import app.log.AppLogger;

public class BaseFragment extends Fragment{

    /**
     * Set once the hook has run and never reset, so onLazyInit fires at most once per fragment
     * instance.
     */
    private boolean initialized = false;

    private void initIfReady(){
        // setUserVisibleHint can arrive before the view exists, and onResume can arrive while the
        // fragment is hidden, so both conditions are rechecked on every call.
        if(!this.initialized && this.getUserVisibleHint() && this.getView() != null){
            this.initialized = true;
            this.onLazyInit();
            AppLogger.printer.d("BaseFragment", "init:"+this.getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.initIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initIfReady();
    }

    /**
     * Called once, the first time the Fragment is visible to the user and has a view.
     * Child Fragments may override this
     */
    public void onLazyInit(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private LoadingDialog loadingDialog;
    public LoadingDialog getLoadingDialog() {
        // Created on first use and reused afterwards. It ignores touches outside it but can still
        // be cancelled, for example with the back key.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.getContext());
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(true);
        }
        return this.loadingDialog;
    }

    public LoadingDialog setLoadingDialogVisible(boolean isVisible) {
        LoadingDialog dialog = this.getLoadingDialog();
        // When the fragment is not attached, the dialog is built but neither shown nor dismissed.
        if (!this.isAdded()) {
            return dialog;
        }
        if (isVisible) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
        return dialog;
    }

    public LoadingDialog showLoading(boolean isVisible) { return setLoadingDialogVisible(isVisible); }

    public int getStatusBarHeight(){
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    public void applyStatusBarPadding(View view){
        if(view == null)return;

        // The top padding grows by the status bar height on each call, so calling this twice on
        // one view adds it twice. Below API 19 nothing changes.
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
