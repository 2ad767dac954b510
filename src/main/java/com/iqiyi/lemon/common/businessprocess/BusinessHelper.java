/*
 * Routes activity results through one ActivityResultFragment per FragmentManager. Each public
 * method looks that fragment up by tag and adds it on first use, then launches through it, reads
 * its subject, or pushes a result into it. Activity overloads use the activity's support manager
 * and Fragment overloads use the child manager, so a fragment and its host activity each get their
 * own helper fragment and subject.
 */
package com.iqiyi.lemon.common.businessprocess;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;

public class BusinessHelper {

    public static Observable<ActivityResult> getActivityResultObservable(FragmentActivity activity) {
        return findOrCreateFragment(activity.getSupportFragmentManager()).mActivityResultSubject;
    }

    public static Observable<ActivityResult> getActivityResultObservable(Fragment fragment) {
        return findOrCreateFragment(fragment.getChildFragmentManager()).mActivityResultSubject;
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
        findOrCreateFragment(activity.getSupportFragmentManager()).startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        findOrCreateFragment(fragment.getChildFragmentManager()).startActivityForResult(intent, requestCode);
    }

    /**
     * Feeds a result into the subject without launching anything, so subscribers see it as if
     * onActivityResult had delivered it.
     */
    public static void insertActivityResult(FragmentActivity activity, ActivityResult activityResult) {
        findOrCreateFragment(activity.getSupportFragmentManager()).mActivityResultSubject.onNext(activityResult);
    }

    public static void insertActivityResult(Fragment fragment, ActivityResult activityResult) {
        findOrCreateFragment(fragment.getChildFragmentManager()).mActivityResultSubject.onNext(activityResult);
    }

    private static ActivityResultFragment findOrCreateFragment(FragmentManager manager) {
        // The lookup uses one fixed tag, so repeated calls on the same manager reuse one helper
        // fragment and its subject.
        ActivityResultFragment fragment = (ActivityResultFragment) manager.findFragmentByTag(ActivityResultFragment.TAG);
        if (fragment == null) {
            fragment = new ActivityResultFragment();
            manager.beginTransaction()
                    .add(fragment, ActivityResultFragment.TAG)
                    .commit();
            // Attaches the new fragment at once rather than on a later loop pass, because
            // Fragment.startActivityForResult throws when the fragment is not yet attached.
            manager.executePendingTransactions();
        }
        return fragment;
    }


}
