/*
 * Custom title bar that inflates a fixed layout with a logo, a title, an optional content area and
 * a row of menu buttons. It reads its initial look and its menu from XML attributes in init.
 * inflateMenu fills a PopupMenu's Menu and turns each new item into an ImageView or a TextView in
 * mMenuContainer. Menu views carry the item id, so the setMenu* methods find them by id. onClick
 * instead maps a clicked child's position back to the menu item at the same index and passes it to
 * the listener. adjustMenuItemMargin recomputes right margins whenever menu visibility changes.
 */
package org.velreren.basecore.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.widget.R;

/**
 * 通用TitleBar
 */
public class Titlebar extends RelativeLayout implements View.OnClickListener {

    protected RelativeLayout mTitleLayout;
    protected ImageView mLogoView;
    protected TextView mTitleView;
    private FrameLayout mContentContainer;
    protected LinearLayout mMenuContainer;
    private MenuItem.OnMenuItemClickListener mMenuItemListener;
    protected PopupMenu mPopupMenu;
    private View mDivider;
    /**
     * Pixel size applied to text menu items; -1 means not set, so the 15dip default in inflateMenu
     * stays.
     */
    private int mMenuItemTextSize = -1;
    /**
     * Default color for text menu items, used only by items created after it changes.
     */
    protected int mMenuItemTextColor = Color.parseColor("#d0d0d0");
    /**
     * Typeface style for text menu items; -1 means not set, and any value of 0 or more is passed
     * to setTypeface.
     */
    private int mMenuItemTextStyle = -1;
    /**
     * Right margin between icon items that are not the rightmost visible one. Field initializers
     * run after the super constructor, so getContext() is usable here.
     */
    private int mMenuSpace = dp2px(6);

    /**
     * True when the logo came from the tb_logo attribute.
     */
    protected boolean mIsCustomLogo = false;

    public Titlebar(Context context) {
        super(context);
        init(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here. With null attrs only the layout is inflated and the views are
     * bound, so no home-as-up click is installed and the fields keep their defaults.
     */
    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.phone_title_bar, this, true);
        mTitleLayout = (RelativeLayout) findViewById(R.id.phone_title_bar);
        mLogoView = (ImageView) findViewById(R.id.phone_title_logo);
        mTitleView = (TextView) findViewById(R.id.phone_title_text);
        mContentContainer = (FrameLayout) findViewById(R.id.phone_title_content_view);
        mMenuContainer = (LinearLayout) findViewById(R.id.phone_title_menu_container);
        mDivider = findViewById(R.id.phone_title_divider);

        // Anchored on the menu container, the PopupMenu holds the Menu model that inflateMenu
        // fills and that onClick reads items from.
        mPopupMenu = new PopupMenu(context, mMenuContainer);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
            if (array.hasValue(R.styleable.Titlebar_tb_logo)) {
                mIsCustomLogo = true;
                Drawable drawable = array.getDrawable(R.styleable.Titlebar_tb_logo);
                mLogoView.setImageDrawable(drawable);
            }
            // homeAsUp defaults to true when absent, so the logo finishes the hosting Activity
            // unless the attribute is false.
            setHomeAsUp(array.hasValue(R.styleable.Titlebar_homeAsUp) ? array.getBoolean(R.styleable.Titlebar_homeAsUp, true) : true);
            boolean showTitle = array.hasValue(R.styleable.Titlebar_showTitle) ? array.getBoolean(R.styleable.Titlebar_showTitle, true) : true;
            mTitleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            if (array.hasValue(R.styleable.Titlebar_tb_title)) {
                CharSequence str = array.getText(R.styleable.Titlebar_tb_title);
                mTitleView.setText(str);
            }
            if (array.hasValue(R.styleable.Titlebar_titleTextColor)) {
                int color = array.getColor(R.styleable.Titlebar_titleTextColor, Color.parseColor("#ffffff"));
                mTitleView.setTextColor(color);
            }
            if (array.hasValue(R.styleable.Titlebar_titleTextSize)) {
                int size = array.getDimensionPixelSize(R.styleable.Titlebar_titleTextSize, dp2px(18));
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (array.hasValue(R.styleable.Titlebar_dividerColor)) {
                int color = array.getColor(R.styleable.Titlebar_dividerColor, Color.parseColor("#e7e7e7"));
                mDivider.setBackgroundDrawable(new ColorDrawable(color));
            }
            // The menu text attributes are read before tb_menu below, because inflateMenu uses
            // them while creating the item views.
            if (array.hasValue(R.styleable.Titlebar_menuItemTextSize)) {
                mMenuItemTextSize = array.getDimensionPixelSize(R.styleable.Titlebar_menuItemTextSize, -1);
            }
            if (array.hasValue(R.styleable.Titlebar_menuItemTextColor)) {
                mMenuItemTextColor = array.getColor(R.styleable.Titlebar_menuItemTextColor, Color.parseColor("#d0d0d0"));
            }
            if (array.hasValue(R.styleable.Titlebar_menuItemTextStyle)) {
                mMenuItemTextStyle = array.getInt(R.styleable.Titlebar_menuItemTextStyle, -1);
            }
            if (array.hasValue(R.styleable.Titlebar_menuSpace)) {
                mMenuSpace = array.getDimensionPixelSize(R.styleable.Titlebar_menuSpace, dp2px(6));
            }
            if (array.hasValue(R.styleable.Titlebar_tb_menu)) {
                inflateMenu(array.getResourceId(R.styleable.Titlebar_tb_menu, 0));
            }
            // TypedArray must be recycled after use, and no attribute may be read after this.
            array.recycle();
        }

    }

    /**
     * Passing false installs nothing and leaves any existing logo click listener in place.
     */
    public void setHomeAsUp(boolean show) {
        if (show) {
            mLogoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    /**
     * Hides the logo and appends the view to the content container, so repeated calls stack views
     * rather than replace them.
     */
    public void setContentView(View view) {
        mLogoView.setVisibility(GONE);
        mContentContainer.setVisibility(VISIBLE);
        mContentContainer.addView(view);
    }

    public void setContentView(View view, FrameLayout.LayoutParams layoutParams) {
        mLogoView.setVisibility(GONE);
        mContentContainer.setVisibility(VISIBLE);
        mContentContainer.addView(view, layoutParams);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        mTitleView.setText(resId);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageView getLogoView() {
        return mLogoView;
    }

    public void setLogo(Drawable drawable) {
        mLogoView.setImageDrawable(drawable);
    }

    public void setOnLogoClickListener(OnClickListener listener) {
        mLogoView.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        mMenuItemListener = listener;
    }

    /**
     * start is the current item count, so only the items added by this call get views, and
     * repeated calls append after earlier items.
     */
    public void inflateMenu(@MenuRes int menuRes) {
        Menu menu = mPopupMenu.getMenu();
        int start = menu.size();
        mPopupMenu.getMenuInflater().inflate(menuRes, menu);

        for (int i = start; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            View view;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.leftMargin = 0;
            // Items with an icon become 32dp square ImageViews with 6dp side margins, for example
            // 48px at density 1.5. Items without an icon become TextViews with a 12dp right
            // margin.
            if (item.getIcon() != null) {
                view = new ImageView(getContext());
                ImageView imageView = (ImageView) view;
                imageView.setImageDrawable(item.getIcon());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                int size = dp2px(32);
                params.width = params.height = size;
                params.rightMargin = dp2px(6);
                params.leftMargin = dp2px(6);
                imageView.setTag(i);
            } else {
                view = new TextView(getContext());
                TextView textView = (TextView) view;
                textView.setText(item.getTitle());
                textView.setTextColor(mMenuItemTextColor);
                // Starts at 15dip, then mMenuItemTextSize in pixels overrides it when it is
                // positive.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                if (mMenuItemTextSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuItemTextSize);
                }

                if (mMenuItemTextStyle >= 0) {
                    textView.setTypeface(textView.getTypeface(), mMenuItemTextStyle);
                }

                params.rightMargin = dp2px(12);
            }
            // The item id becomes the view id, which is how setMenuVisibility and the setMenu*
            // methods find the view.
            view.setId(item.getItemId());
            view.setOnClickListener(this);
            params.weight = 1;
            mMenuContainer.addView(view, params);
            // Visibility is applied after the view is added, and the margins are then recomputed
            // over the whole container.
            view.setVisibility(item.isVisible() ? VISIBLE : GONE);
        }

        adjustMenuItemMargin();
    }

    /**
     * Walks the children from right to left and changes only visible ones. The rightmost visible
     * child gets 12dp if it is text or 6dp if it is an icon. Other visible children get 12dp for
     * text or mMenuSpace for icons. Hidden children keep their old margins.
     */
    private void adjustMenuItemMargin() {
        boolean firstFound = true;
        int menuCount = mMenuContainer.getChildCount();
        for (int i = menuCount - 1; i >= 0; i--) {
            View view = mMenuContainer.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (firstFound) {
                    firstFound = false;
                    params.rightMargin = view instanceof TextView ? dp2px(12) : dp2px(6);
                } else {
                    params.rightMargin = view instanceof TextView ? dp2px(12) : mMenuSpace;
                }
            }
        }
    }

    /**
     * Does nothing when no child has this id; otherwise it toggles the view and recomputes the
     * margins.
     */
    public void setMenuVisibility(@IdRes int id, boolean visible) {
        View view = mMenuContainer.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
            adjustMenuItemMargin();
        }
    }

    public void setTitleVisibility(boolean show) {
        if (mTitleView != null) {
            mTitleView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setLogoVisibility(boolean show) {
        if (mLogoView != null) {
            mLogoView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * A negative style is ignored, matching the -1 meaning "not set" used for mMenuItemTextStyle.
     */
    public void setMenuTextStyle(@IdRes int id, int style) {
        if (style < 0) {
            return;
        }

        View view = mMenuContainer.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(textView.getTypeface(), style);
        }
    }

    public void setMenuTextColor(@IdRes int id, @ColorInt int color) {
        View view = mMenuContainer.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(color);
        }
    }

    public void setMenuText(@IdRes int id, @StringRes int strRes) {
        View view = mMenuContainer.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(strRes);
        }
    }

    public void setMenuIcon(@IdRes int id, @DrawableRes int drawRes) {
        View view = mMenuContainer.findViewById(id);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(drawRes);
        }
    }

    public void setMenuIcon(@IdRes int id, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        View view = mMenuContainer.findViewById(id);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Turns the icon into a 44dp square with no side margins before showing the bitmap; a null
     * bitmap or a non-image view leaves everything unchanged.
     */
    public void setMenuIconVip(@IdRes int id, Bitmap drawable) {
        if (drawable == null) {
            return;
        }
        View view = mMenuContainer.findViewById(id);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();

            lp.height = lp.width = dp2px(44);
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            imageView.setLayoutParams(lp);
            imageView.setImageBitmap(drawable);
        }
    }

    /**
     * Sets the left margin only on an ImageView. If the id is not found, indexOfChild returns -1,
     * and for the first child it returns 0; both end the method before the previous sibling's
     * right margin is cleared.
     */
    public void adjustMargin(@IdRes int id, int margin) {
        View view = mMenuContainer.findViewById(id);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();

            if (lp != null) {
                lp.leftMargin = margin;
            }
        }
        int i = mMenuContainer.indexOfChild(view);
        if (i <= 0) {
            return;
        }
        View previewtView = mMenuContainer.getChildAt(--i);
        if (previewtView != null) {
            LinearLayout.LayoutParams lpPreviewt = (LinearLayout.LayoutParams) previewtView.getLayoutParams();

            if (lpPreviewt != null) {
                lpPreviewt.rightMargin = 0;
            }

        }
    }

    public void setMenuText(@IdRes int id, String text) {
        View view = mMenuContainer.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
        }
    }

    /**
     * TextView.setTextSize(float) uses sp units, unlike the pixel size applied in inflateMenu.
     */
    public void setMenuTextSize(@IdRes int id, float textSize) {
        View view = mMenuContainer.findViewById(id);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(textSize);
        }
    }

    public void setTitlebarBackground(@ColorInt int color) {
        mTitleLayout.setBackgroundColor(color);
    }

    /**
     * The child's position is used as the index into the Menu, so this holds only while the
     * container's children match the menu items one to one and in the same order. Adding views
     * through getmMenuContainer would shift that mapping.
     */
    @Override
    public void onClick(View v) {
        int count = mMenuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (mMenuContainer.getChildAt(i) == v) {
                Menu menu = mPopupMenu.getMenu();
                if (mMenuItemListener != null) {
                    mMenuItemListener.onMenuItemClick(menu.getItem(i));
                }
                return;
            }
        }
    }

    private void finishActivity() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Rounds to the nearest pixel; for example density 1.5 and 6dp give 9.5, which is cast to 9,
     * and density 3 and 6dp give 18.5, cast to 18.
     */
    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (density * dp + 0.5d);
    }

    public LinearLayout getmMenuContainer() {
        return mMenuContainer;
    }
}
