/*
 * Gives the login and bind screens built on a SapiWebView shared error and progress views: a
 * no-network view and a timeout view that each reload the page when tapped, plus a thin horizontal
 * progress bar. Subclasses inflate their layout, assign sapiWebView, and only then call
 * addCustomView, because every step of it dereferences that field.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class BaiduBaseActivity extends AccountBaseActivity {

    /**
     * Custom result code that subclasses report to BaiduPassportBinder on authorization failure.
     * It is kept apart from RESULT_OK (-1) and RESULT_CANCELED (0) so receivers can tell a failure
     * from a cancel.
     */
    public static final int RESULT_FAIL = 111;

    protected SapiWebView sapiWebView;

    protected void addCustomView() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout_ attributes on the layout's root element are not
        // applied here.
        final View noNetworkView = inflater.inflate(R.layout.psdk_load_data_exception_hint,
                null);
        noNetworkView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Posting moves the hide-and-reload onto the web view's queue, after the click
                // handler returns. The error view is hidden before the reload starts.
                sapiWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkView.setVisibility(View.INVISIBLE);
                        sapiWebView.reload();
                    }
                });
            }
        });
        sapiWebView.setNoNetworkView(noNetworkView);

        final View timeoutView = inflater.inflate(R.layout.psdk_load_data_exception, null);
        timeoutView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sapiWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutView.setVisibility(View.INVISIBLE);
                        sapiWebView.reload();
                    }
                });
            }
        });
        sapiWebView.setTimeoutView(timeoutView);

        //添加进度条
        try {
            // Any failure while building the bar (2 dp high after SapiUtils.dip2px, full width, at
            // 0,0) is swallowed; the page then has no progress bar, but the rest of the setup
            // stands.
            android.widget.ProgressBar pb = new android.widget.ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            android.widget.AbsoluteLayout.LayoutParams params = new android.widget.AbsoluteLayout.LayoutParams(android.widget.AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    SapiUtils.dip2px(this, 2), 0, 0);
            pb.setLayoutParams(params);
            sapiWebView.setProgressBar(pb);
        } catch (Throwable e2) {
            // ignore
        }

    }

}
