// Stand-in for TourGuide's Sequence (tourguide.tourguide), which no registry serves. Own code,
// written from the app's calls: the ordered steps of a chained tour with their defaults.
package tourguide.tourguide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sequence {

    public enum ContinueMethod {
        /** The overlay's click listener moves the tour on. */
        OVERLAY_LISTENER
    }

    final List<ChainTourGuide> steps;
    final Overlay defaultOverlay;
    final Pointer defaultPointer;
    final ContinueMethod continueMethod;

    private Sequence(SequenceBuilder builder) {
        steps = builder.steps;
        defaultOverlay = builder.defaultOverlay;
        defaultPointer = builder.defaultPointer;
        continueMethod = builder.continueMethod;
    }

    public static class SequenceBuilder {
        private final List<ChainTourGuide> steps = new ArrayList<>();
        private Overlay defaultOverlay;
        private Pointer defaultPointer;
        private ContinueMethod continueMethod = ContinueMethod.OVERLAY_LISTENER;

        public SequenceBuilder add(ChainTourGuide... guides) {
            steps.addAll(Arrays.asList(guides));
            return this;
        }

        public SequenceBuilder setDefaultOverlay(Overlay overlay) {
            defaultOverlay = overlay;
            return this;
        }

        public SequenceBuilder setDefaultPointer(Pointer pointer) {
            defaultPointer = pointer;
            return this;
        }

        public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
            this.continueMethod = continueMethod;
            return this;
        }

        public Sequence build() {
            return new Sequence(this);
        }
    }
}
