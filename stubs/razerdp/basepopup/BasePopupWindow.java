// Stand-in for razerdp's BasePopupWindow (2.x API), which no registry serves. Own code, written from
// the app's popups (SelectServersPopup, ManualSelectServerPopup): a PopupWindow wrapper whose
// content the subclass creates in onCreateContentView, shown over the owner's activity window.
// ownerAnchorParent (the Context or Fragment it was made with) and onCreateConstructor are
// protected here so that subclasses in other packages can use and override them.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

public abstract class BasePopupWindow {

    public enum GravityMode {
        ALIGN_TO_ANCHOR_SIDE
    }

    protected Object ownerAnchorParent;
    private final Context context;
    private PopupWindow popupWindow;
    private int gravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this(context, context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public BasePopupWindow(Fragment fragment) {
        this(fragment, fragment.requireActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private BasePopupWindow(Object owner, Context context, int width, int height) {
        this.ownerAnchorParent = owner;
        this.context = context;
        onCreateConstructor(owner, width, height);
    }

    /** Hook run while the popup is constructed, with its owner and size. */
    protected void onCreateConstructor(Object ownerAnchorParent, int width, int height) {
    }

    /** Creates the popup's content; called once, when the popup is first shown. */
    public abstract View onCreateContentView();

    public View createPopupById(int layoutResId) {
        // Inflated against a parent, so that the layout keeps the size it gives.
        return LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
    }

    public Context getContext() {
        return context;
    }

    public BasePopupWindow setPopupGravity(GravityMode mode, int gravity) {
        // Without an anchor view the popup is placed against the window; an unset horizontal
        // gravity centres it.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        this.gravity = gravity;
        return this;
    }

    public void showPopupWindow() {
        if (popupWindow == null) {
            View content = onCreateContentView();
            ViewGroup.LayoutParams size = content.getLayoutParams();
            popupWindow = new PopupWindow(content, size != null ? size.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    size != null ? size.height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
        }
        Activity activity = activityOf(context);
        if (activity != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
