// Stand-in for TourGuide (tourguide.tourguide), which no registry serves. Own code, written from
// the app's calls: playOn puts an overlay over the activity with a tooltip and a pointer at the
// target; cleanUp takes it away. With Technique.CLICK a tap on the target goes through to it.
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class TourGuide {

    public enum Technique {
        CLICK
    }

    final Activity activity;
    ToolTip toolTip;
    Overlay overlay;
    Pointer pointer;
    private Technique technique;
    private TourGuideView shown;

    TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        show(target, toolTip, overlay, pointer, technique == Technique.CLICK);
        return this;
    }

    public void cleanUp() {
        if (shown != null) {
            if (shown.getParent() != null) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
            shown = null;
        }
    }

    void show(View target, ToolTip toolTip, Overlay overlay, Pointer pointer, boolean clickThroughTarget) {
        cleanUp();
        shown = new TourGuideView(activity, target, toolTip, overlay, pointer, clickThroughTarget);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shown,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
