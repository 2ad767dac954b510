/*
 * Offers only isGranted and ensureEach, not the library's request, requestEach, ensure or
 * ensureEachCombined, and takes only a support Fragment, where the library also accepts an
 * activity.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for the rxpermissions library (not served): asks the Activity for runtime permissions
 * through a headless fragment and emits one {@link Permission} per permission asked.
 */
public class RxPermissions {
    static final String FRAGMENT_TAG = "RxPermissions";

    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each upstream item asks for the permissions again and emits their results.
     */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(T t) {
                        return request(permissions);
                    }
                });
            }
        };
    }

    private Observable<Permission> request(String... permissions) {
        RxPermissionsFragment requester = getRequester();
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true, false)));
            } else {
                PublishSubject<Permission> subject = requester.subjects.get(permission);
                if (subject == null) {
                    subject = PublishSubject.create();
                    requester.subjects.put(permission, subject);
                    toAsk.add(permission);
                }
                results.add(subject);
            }
        }
        if (!toAsk.isEmpty()) {
            requester.requestPermissions(toAsk.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
        }
        return Observable.concat(Observable.fromIterable(results));
    }

    private RxPermissionsFragment getRequester() {
        FragmentManager fm = fragment.getChildFragmentManager();
        RxPermissionsFragment requester = (RxPermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (requester == null) {
            requester = new RxPermissionsFragment();
            fm.beginTransaction().add(requester, FRAGMENT_TAG).commitNow();
        }
        return requester;
    }
}
