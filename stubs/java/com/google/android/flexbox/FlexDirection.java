// Stand-in for the old support-library flexbox's FlexDirection (see FlexboxLayoutManager): the value the app sets.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
