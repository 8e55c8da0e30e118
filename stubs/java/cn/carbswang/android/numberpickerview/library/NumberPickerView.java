package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Stand-in for NumberPickerView (cn.carbswang.android:NumberPickerView), which no registry serves:
 * a scrolling number wheel on the platform's NumberPicker, with the members the app calls
 * (value, minValue, maxValue, displayedValues, setOnValueChangedListener).
 */
public class NumberPickerView extends NumberPicker {
    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
