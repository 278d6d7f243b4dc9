// Stand-in for FastScroll's FastScroller (com.l4digital.fastscroll), which no registry serves. Own
// code: the app uses only the section-text interface that its adapters implement.
package com.l4digital.fastscroll;

public class FastScroller {

    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
