// Stand-in for the old support-library flexbox's JustifyContent (see FlexboxLayoutManager): the value the app sets.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}
