// Stand-in for the old support-library flexbox's FlexWrap (see FlexboxLayoutManager): the value the app sets.
package com.google.android.flexbox;

public interface FlexWrap {
    int WRAP = 1;
}
