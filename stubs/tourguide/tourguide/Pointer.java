// Stand-in for TourGuide's Pointer (tourguide.tourguide), which no registry serves. Own code,
// written from the app's calls: a dot placed on the target at the given gravity.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class Pointer {
    int color = Color.WHITE;
    int gravity = Gravity.CENTER;

    public Pointer setColor(int color) {
        this.color = color;
        return this;
    }

    public Pointer setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
