/*
 * Logs each change in the soft keyboard's visibility. init hooks a listener on the activity's
 * content view, and every global layout compares the visible window frame with the root view's
 * height. The last answer is kept in mVisible, so only changes are logged and a first layout
 * without a keyboard logs nothing.
 */
package net.telriria.skeleton.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the content's layout and logs when the soft keyboard shows or hides.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private static final String TAG = "KeyboardVisibilityListener";

    private final View mContent;
    private boolean mVisible = false;

    private KeyboardVisibilityListener(View content)
    {
        mContent = content;
    }

    public static void init(Activity activity)
    {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(content));
    }

    @Override
    public void onGlobalLayout()
    {
        // The keyboard covers the bottom of the window, so the visible frame shrinks by more
        // than a bar's height while it shows.
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int height = mContent.getRootView().getHeight();
        // The keyboard counts as shown when more than a quarter of the root height lies below the
        // visible frame. With a root of 800, a frame ending at 500 leaves 300 below it, and 300 >
        // 200.
        boolean shown = height - visible.bottom > height / 4;

        if (shown != mVisible) {
            mVisible = shown;
            Util.LogDebug(TAG, shown ? "keyboard shown" : "keyboard hidden");
        }
    }
}
