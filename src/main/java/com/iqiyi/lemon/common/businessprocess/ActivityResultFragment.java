/*
 * Headless fragment that republishes every onActivityResult it receives as an ActivityResult on a
 * BehaviorSubject, so a subscriber gets the latest result even if it subscribes after delivery.
 */
package com.iqiyi.lemon.common.businessprocess;

import android.content.Intent;
import android.support.v4.app.Fragment;

import io.reactivex.subjects.BehaviorSubject;

public class ActivityResultFragment extends Fragment {
    static final String TAG = "ActivityResultFragment";
    final BehaviorSubject<ActivityResult> mActivityResultSubject = BehaviorSubject.create();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mActivityResultSubject.onNext(new ActivityResult(requestCode, resultCode, data));
    }
}
