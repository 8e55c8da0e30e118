package com.talraro.huixue.japan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** An EditText that tells its listener when the back key is pressed while it has the keyboard. */
public class EditTextBack extends androidx.appcompat.widget.AppCompatEditText {
    public interface OnBackListener {
        void onBack(EditText editText);
    }

    private OnBackListener listener;

    public EditTextBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is used, so the listener runs once per press. Pre-IME, it runs while the
        // keyboard is still shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onBack(this);
        }
        // The key is not consumed, so the usual handling still runs, such as closing the keyboard.
        return super.onKeyPreIme(keyCode, event);
    }
}
