// Stand-in for TourGuide's ToolTip (tourguide.tourguide), which no registry serves. Own code,
// written from the app's calls: a title and description box placed beside the target.
package tourguide.tourguide;

import android.view.Gravity;
import android.view.View;

public class ToolTip {
    String title;
    String description;
    int backgroundColor = 0xFF3498DB;
    int gravity = Gravity.BOTTOM;
    View.OnClickListener onClickListener;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
