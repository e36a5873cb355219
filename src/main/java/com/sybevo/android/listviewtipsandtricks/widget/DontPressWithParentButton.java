package com.sybevo.android.listviewtipsandtricks.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Simple button that doesn't get <b>pressed</b> whenever it's <i>already</i> pressed. Basically, when the button is
 * pressed (while the user touches it) and also added to a View that changes state on user pressed (ie a
 * ListView view), then when the button is added to the list, bound to some data etc, it will look like it is
 * "sticky". This is because when the View state is updated, the button gets into the "true we are pressed" state. This
 * is of course an expected behavior from the Android SDK but not so user-friendly.
 * 
 */
public class DontPressWithParentButton extends Button {

    public DontPressWithParentButton(Context context) {
        super(context);
    }

    public DontPressWithParentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DontPressWithParentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only the switch to pressed is refused while the parent is pressed, so pressing a list
        // row does not light this button too. Unpressing always goes through, so the button cannot
        // stay stuck in the pressed state.
        if (pressed && (getParent() instanceof View) && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }

}
