// Stand-in for TourGuide's ChainTourGuide (tourguide.tourguide), which no registry serves. Own code,
// written from the app's calls: each ChainTourGuide is one step (tooltip, overlay, target); the one
// given playInSequence shows the steps of the sequence one at a time, next() moving on. A step
// without its own overlay, pointer or overlay listener takes the sequence's default.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class ChainTourGuide extends TourGuide {
    private View target;
    private Sequence sequence;
    private int index;

    private ChainTourGuide(Activity activity) {
        super(activity);
    }

    public static ChainTourGuide init(Activity activity) {
        return new ChainTourGuide(activity);
    }

    @Override
    public ChainTourGuide setToolTip(ToolTip toolTip) {
        super.setToolTip(toolTip);
        return this;
    }

    @Override
    public ChainTourGuide setOverlay(Overlay overlay) {
        super.setOverlay(overlay);
        return this;
    }

    public ChainTourGuide playLater(View target) {
        this.target = target;
        return this;
    }

    public ChainTourGuide playInSequence(Sequence sequence) {
        this.sequence = sequence;
        index = -1;
        next();
        return this;
    }

    /** Shows the next step of the sequence, or ends the tour after the last one. */
    public void next() {
        cleanUp();
        if (sequence == null || ++index >= sequence.steps.size()) {
            return;
        }
        ChainTourGuide step = sequence.steps.get(index);
        Overlay fallback = sequence.defaultOverlay != null ? sequence.defaultOverlay : new Overlay();
        Overlay own = step.overlay != null ? step.overlay : fallback;
        Overlay overlay = new Overlay()
                .setBackgroundColor(own.backgroundColor != null ? own.backgroundColor
                        : fallback.backgroundColor != null ? fallback.backgroundColor : Color.parseColor("#99000000"))
                .setOnClickListener(own.onClickListener != null ? own.onClickListener : fallback.onClickListener);
        Pointer pointer = step.pointer != null ? step.pointer : sequence.defaultPointer;
        show(step.target, step.toolTip, overlay, pointer, false);
    }
}
