package org.velreren.android.video.ui.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout of the account pages (the loading overlay of the account activity).
 */
public class PRelativeLayout extends RelativeLayout {

    public PRelativeLayout(Context context) {
        super(context);
    }

    public PRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
