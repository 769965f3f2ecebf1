/*
 * Helpers for the soft keyboard: choosing whether it pans or resizes the activity window, and
 * showing or hiding it for a view. A null activity or view is ignored.
 */
package ashy.earl.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {
    /** The soft keyboard pans the window. */
    public static void inputPan(Activity activity) {
        setAdjust(activity, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** The soft keyboard resizes the window. */
    public static void inputResize(Activity activity) {
        setAdjust(activity, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private static void setAdjust(Activity activity, int adjust) {
        if (activity == null) return;
        Window window = activity.getWindow();
        int mode = window.getAttributes().softInputMode;
        // Clears only the adjust bits and keeps the rest: SOFT_INPUT_STATE_HIDDEN |
        // SOFT_INPUT_ADJUST_PAN becomes SOFT_INPUT_STATE_HIDDEN | SOFT_INPUT_ADJUST_RESIZE after
        // inputResize.
        window.setSoftInputMode((mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) | adjust);
    }

    public static void showInputMethod(View view) {
        if (view == null) return;
        // Focus comes first, since showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideInputMethod(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view in the window can hide the keyboard; flags are
        // 0.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
