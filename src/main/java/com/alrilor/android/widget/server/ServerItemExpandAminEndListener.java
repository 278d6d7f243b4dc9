package com.alrilor.android.widget.server;

/**
 * Told when a server row has finished expanding or collapsing.
 */
public interface ServerItemExpandAminEndListener {
    void expandAnimationEnded(MaikrServerExpandableWidget maikrServerWidget);
}
