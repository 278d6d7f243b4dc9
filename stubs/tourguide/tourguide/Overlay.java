// Stand-in for TourGuide's Overlay (tourguide.tourguide), which no registry serves. Own code,
// written from the app's calls: the dimmed layer over the screen during a tour step.
package tourguide.tourguide;

import android.view.View;

public class Overlay {
    /** Null until set, so a sequence's default overlay can fill it in. */
    Integer backgroundColor;
    View.OnClickListener onClickListener;

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
