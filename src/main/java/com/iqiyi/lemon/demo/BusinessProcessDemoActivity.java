/*
 * Provides an RxJava transformer and the activity it opens. For each upstream item, the
 * transformer starts this activity from a fragment and passes on only the fragment's successful
 * results for that launch. The activity returns RESULT_OK with a "test" extra when its button is
 * clicked. REQUEST_CODE_TEST ties the two together: the launch sends it, and the result filter
 * requires it.
 */
package com.iqiyi.lemon.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.businessprocess.ActivityResult;
import com.iqiyi.lemon.common.businessprocess.BusinessHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class BusinessProcessDemoActivity extends Activity {

    /**
     * Shared by the launch and the result filter; a result carrying any other request code is
     * dropped.
     */
    public static final int REQUEST_CODE_TEST = 1;

    /**
     * Turns each upstream item into one launch of this activity and emits activity results instead
     * of the items themselves. So two upstream items mean two launches and up to two emitted
     * results.
     */
    public static <T> ObservableTransformer<T, ActivityResult> ensureCondition(Fragment fragment) {
        return new ObservableTransformer<T, ActivityResult>() {
            @Override
            @SuppressLint("CheckResult")
            public ObservableSource<ActivityResult> apply(Observable<T> upstream) {

                // The upstream is subscribed together with the returned observable, so it is
                // disposed with it and its errors reach downstream.
                Observable<ActivityResult> launches = upstream.doOnNext(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        BusinessHelper.startActivityForResult(fragment,
                                new Intent(fragment.getContext(), BusinessProcessDemoActivity.class),
                                REQUEST_CODE_TEST);
                    }
                }).ignoreElements().toObservable();

                // Keeps a result only when both codes match. For example, RESULT_OK with
                // requestCode 1 passes, while a cancelled screen (RESULT_CANCELED) or another
                // request code is dropped.
                return BusinessHelper.getActivityResultObservable(fragment)
                        .filter(new Predicate<ActivityResult>() {
                            @Override
                            public boolean test(ActivityResult activityResult) throws Exception {
                                return (activityResult.resultCode == Activity.RESULT_OK
                                        && activityResult.requestCode == REQUEST_CODE_TEST);
                            }
                        })
                        .mergeWith(launches);
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_process_demo);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("test", "value...");
                // setResult has to run before finish so that the OK code and the extra reach the
                // caller's filter.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }


}
