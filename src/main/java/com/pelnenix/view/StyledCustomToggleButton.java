package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an on/off state, shown through the selected state of its background.
 */
public class StyledCustomToggleButton extends Button {
    private boolean checked;

    public StyledCustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedState(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }
}
