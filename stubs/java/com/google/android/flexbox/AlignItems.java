// Stand-in for the old support-library flexbox's AlignItems (see FlexboxLayoutManager): the value the app sets.
package com.google.android.flexbox;

public interface AlignItems {
    int STRETCH = 4;
}
