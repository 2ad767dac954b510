package com.velreren.share.view;

import android.app.Activity;
import android.os.Bundle;

import com.velreren.share.helper.ShareBizHelper;

import org.velreren.share.bean.ShareParams;

/**
 * A see-through activity that hosts the share panel, and the share itself, for callers that have
 * no Activity. The share ends it through ShareBizHelper.finish.
 */
public class SharePanelActivity extends Activity {

    public static final String KEY_PARAMS = "bean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareParams params = getIntent().getParcelableExtra(KEY_PARAMS);
        if (params == null) {
            finish();
            return;
        }
        ShareBizHelper.setIsFromSharePanelActivity(true);
        ShareBizHelper.sendShareToPopuWindow(this, params);
    }

    @Override
    protected void onDestroy() {
        ShareBizHelper.setIsFromSharePanelActivity(false);
        super.onDestroy();
    }
}
