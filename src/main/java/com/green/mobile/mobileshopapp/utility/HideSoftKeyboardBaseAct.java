/*
 * Activities that extend this check each touch-down before normal dispatch, so the keyboard closes
 * without any code in each screen.
 */
package com.green.mobile.mobileshopapp.utility;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base activity of the app: hides the soft keyboard when a touch lands outside the focused text
 * field.
 */
public class HideSoftKeyboardBaseAct extends AppCompatActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked once per gesture, at its first touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                Rect bounds = new Rect();
                focused.getGlobalVisibleRect(bounds);
                // The visible rectangle and the raw coordinates are both in screen space, so they
                // compare directly; a tap on another text field also falls outside and clears this
                // field's focus.
                if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    focused.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        }
        // Always passed on, so the tap still reaches what it landed on, such as a button.
        return super.dispatchTouchEvent(event);
    }
}
