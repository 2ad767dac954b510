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
 * Page controller: hosts the registered pages (fragments) in the main container as a stack.
 * Back returns to the page below, or closes the activity when none is left.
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
     * Stacks the page over the current one, which stays below, hidden. The data (a Bundle, an
     * SNSType, an action id) is what the page reads with getTransformData.
     */
    public void openUIPage(int pageId, Object data) {
        showPage(pageId, data);
    }

    public void replaceUIPage(int pageId, Object data) {
        replaceUIPage(pageId, false, data);
    }

    /**
     * With backToPage, a page of this id that is in the stack comes back to the front with the new
     * data and the pages over it go; when there is none, the new page takes the place of all
     * pages. Without it the page is stacked like openUIPage.
     */
    public void replaceUIPage(int pageId, boolean backToPage, Object data) {
        if (!backToPage) {
            showPage(pageId, data);
            return;
        }
        int index = mPageStack.size() - 1;
        while (index >= 0 && mPageStack.get(index).pageId != pageId) {
            index--;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        while (mPageStack.size() > index + 1) {
            ft.remove(mPageStack.remove(mPageStack.size() - 1).page);
        }
        if (index < 0) {
            ft.commitAllowingStateLoss();
            showPage(pageId, data);
            return;
        }
        PageRecord record = mPageStack.get(index);
        record.data = data;
        ft.show(record.page);
        ft.commitAllowingStateLoss();
        changeState(pageId);
    }

    private void showPage(int pageId, Object data) {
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
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
        Object data;

        PageRecord(int pageId, A_BaseUIPage page, Object data) {
            this.pageId = pageId;
            this.page = page;
            this.data = data;
        }
    }
}
