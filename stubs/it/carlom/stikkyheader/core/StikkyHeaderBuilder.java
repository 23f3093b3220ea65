/*
 * Stand-in for StikkyHeader (not the real library): a header that stays on top while a scroll
 * view scrolls; here the header just keeps its place in the layout.
 */
package it.carlom.stikkyheader.core;

import android.view.ViewGroup;
import android.widget.ScrollView;

public class StikkyHeaderBuilder {

    private StikkyHeaderBuilder() {
    }

    public static StikkyHeaderBuilder stickTo(ScrollView scrollView) {
        return new StikkyHeaderBuilder();
    }

    public StikkyHeaderBuilder setHeader(int id, ViewGroup layout) {
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int height) {
        return this;
    }

    public void build() {
    }
}
