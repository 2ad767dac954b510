package org.velreren.android.video.ui.account.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Page controller: hosts the registered pages (fragments) in the main container. openUIPage
 * stacks a page over the current one, replaceUIPage swaps it, and back returns to the page below
 * or closes the activity when none is left.
 */
public abstract class A_BaseUIPageActivity extends AccountBaseActivity {

    private final SparseArray<Class<?>> mPages = new SparseArray<>();
    private final List<PageRecord> mPageStack = new ArrayList<>();
    private ViewGroup mMainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onUIPageControllerCreate();
    }

    /**
     * Hook for registering the pages; runs in onCreate before the subclass builds its views.
     */
    public void onUIPageControllerCreate() {
    }

    /**
     * Process strategy of the host; 0 unless a host says otherwise.
     */
    protected int getProcessStrategy() {
        return 0;
    }

    public void registerUIPage(int pageId, Class<?> pageClass) {
        mPages.put(pageId, pageClass);
    }

    public void setMainContainer(ViewGroup container) {
        mMainContainer = container;
    }

    public void openUIPage(int pageId) {
        openUIPage(pageId, null);
    }

    public void openUIPage(int pageId, int actionId) {
        openUIPage(pageId, Integer.valueOf(actionId));
    }

    /**
     * The data (a Bundle, an SNSType, an action id) is what the new page reads with
     * getTransformData.
     */
    public void openUIPage(int pageId, Object data) {
        showPage(pageId, data, false, false);
    }

    public void replaceUIPage(int pageId, Object data) {
        replaceUIPage(pageId, false, data);
    }

    /**
     * Replaces the current page; with clearStack every page below it goes too.
     */
    public void replaceUIPage(int pageId, boolean clearStack, Object data) {
        showPage(pageId, data, true, clearStack);
    }

    private void showPage(int pageId, Object data, boolean replace, boolean clearStack) {
        Class<?> pageClass = mPages.get(pageId);
        if (pageClass == null || mMainContainer == null || isFinishing()) {
            return;
        }
        A_BaseUIPage page;
        try {
            page = (A_BaseUIPage) pageClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create page " + pageClass.getName(), e);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (replace) {
            int keep = clearStack ? 0 : mPageStack.size() - 1;
            while (mPageStack.size() > Math.max(keep, 0)) {
                ft.remove(mPageStack.remove(mPageStack.size() - 1).page);
            }
        }
        if (!mPageStack.isEmpty()) {
            ft.hide(mPageStack.get(mPageStack.size() - 1).page);
        }
        mPageStack.add(new PageRecord(pageId, page, data));
        ft.add(mMainContainer.getId(), page);
        ft.commitAllowingStateLoss();
        changeState(pageId);
    }

    /**
     * Called with the id of the page that comes to the front.
     */
    public void changeState(int pageId) {
    }

    public int getCurrentPageId() {
        return mPageStack.isEmpty() ? -1 : mPageStack.get(mPageStack.size() - 1).pageId;
    }

    public A_BaseUIPage getCurrentUIPage() {
        return mPageStack.isEmpty() ? null : mPageStack.get(mPageStack.size() - 1).page;
    }

    public Object getTransformData() {
        return mPageStack.isEmpty() ? null : mPageStack.get(mPageStack.size() - 1).data;
    }

    public void sendBackKey() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        A_BaseUIPage page = getCurrentUIPage();
        if (page != null && page.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        if (mPageStack.size() > 1) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mPageStack.remove(mPageStack.size() - 1).page);
            PageRecord previous = mPageStack.get(mPageStack.size() - 1);
            ft.show(previous.page);
            ft.commitAllowingStateLoss();
            changeState(previous.pageId);
        } else {
            finish();
        }
    }

    private static class PageRecord {
        final int pageId;
        final A_BaseUIPage page;
        final Object data;

        PageRecord(int pageId, A_BaseUIPage page, Object data) {
            this.pageId = pageId;
            this.page = page;
            this.data = data;
        }
    }
}
