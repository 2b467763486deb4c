/*
 * Stand-in for FastScroll's FastScroller (com.l4digital.fastscroll), which no registry serves.
 *
 * What it does here: the app uses only the nested SectionIndexer interface, which its companies
 * adapter implements to give the label for a row. No layout or code here uses the scroller view
 * itself, so it is not rebuilt: this class only holds the interface.
 */
package com.l4digital.fastscroll;

public final class FastScroller {

    private FastScroller() {
    }

    /** Gives the short label (e.g. an initial) to show for the row at a position. */
    public interface SectionIndexer {

        CharSequence getSectionText(int position);
    }
}
