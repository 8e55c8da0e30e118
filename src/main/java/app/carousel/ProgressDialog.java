/*
 * Shows a cancelable dialog with no title, holding a progress bar and a message line, sized to 85%
 * of the screen width. Callers pass progress as a fraction, which is scaled to the bar's maximum
 * of 100. show does nothing while the dialog is already showing, and dismiss does nothing while an
 * owning activity is finishing.
 */
package app.carousel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talraro.huixue.japan.R;

public class ProgressDialog extends Dialog {

    private Context context;
    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getLayoutInflater().inflate(R.layout.upload_progress_layout, null);
        // Example: a display 1080 pixels wide gives (int)(1080 × 0.85) = 918 pixels of width, and
        // the height wraps the content.
        setContentView(view, new ViewGroup.LayoutParams((int)(context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        progressBar = view.findViewById(R.id.progressBar);
        messageView = view.findViewById(R.id.textView);
        progressBar.setMax(100);
    }

    public void setProgress(float progress, String message)
    {
        // Expects a fraction from 0 to 1: 0.425 × 100 = 42.5, which is truncated to 42.
        progressBar.setProgress((int)(progress * progressBar.getMax()));
        messageView.setText(message);
    }

    @Override
    public void dismiss()
    {
        // With a null context the dialog is never dismissed here.
        if(context != null)
        {
            if(context instanceof Activity)
            {
                if(((Activity)context).isFinishing())
                    return ;
            }
            super.dismiss();
        }
    }

    @Override
    public void show()
    {
        if(!isShowing())
            super.show();
    }
}
