package com.iqiyi.lemon.common.businessprocess;

import android.app.Activity;
import android.content.Intent;

/**
 * One onActivityResult call as a value.
 */
public class ActivityResult {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * True for an OK result of the given request that carries data.
     */
    public boolean isResultOk(int requestCode) {
        return this.requestCode == requestCode && resultCode == Activity.RESULT_OK && data != null;
    }
}
