/*
 * List demo page that builds one download task when its view is created and wires start and stop
 * buttons to it. The task's finish and error callbacks are logged, and its progress is ignored. A
 * returned result that carries the path of an existing file opens the preview scheme. Becoming the
 * visible page sets the action bar title.
 */
package com.iqiyi.lemon.demo;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.service.download.DownloadTask;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;

public class ListDemoFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageSelectedListener {
    @Override
    protected String tag() {
        return "ListDemoFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // A single task per view; both buttons act on this same instance.
        DownloadTask downloadTask = DownloadTask.newBuilder("http://download-host.example/download/api/v1/files/a460c723db574a8d9dc724d43cdeba5b",
                "/sdcard/test.mp4").setOnDownloadListener(new DownloadTask.OnDownloadListener() {
            @Override
            public void onFinish(DownloadTask task) {
                QiyiLog.e(ListDemoFragment.this.TAG, "download finish");
            }

            @Override
            public void onError(DownloadTask task) {
                QiyiLog.e(ListDemoFragment.this.TAG, "download error");
            }
        }).setOnProgressListener(new DownloadTask.OnProgressListener() {
            @Override
            public void onProgress(DownloadTask task, long currentMediaSize, long totalMediaSize) {
            }
        }).build();

        view.findViewById(R.id.list_demo_download_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The captured local must stay effectively final for the anonymous listener to use
                // it.
                downloadTask.start();
            }
        });

        view.findViewById(R.id.list_demo_download_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTask.stop();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gifPath extra is read; requestCode and resultCode are not checked.
        if(data != null ){
            String gifPath = data.getStringExtra("gifPath");
            QiyiLog.d(tag(), "gif path : " + gifPath);
            // The preview opens only for a non-empty path to a file that exists.
            if(!StringUtil.isEmpty(gifPath) && new File(gifPath).exists()) {
                startActivity("iqiyilemon://preview?path=" + gifPath);
            }
        }
    }

    @Override
    public void onPageSelected(boolean appear) {
        QiyiLog.d(tag(), "onPageSelected : " + appear);
        ActionBar actionBar = getSupportActionBar();
        // The title is set only when the page appears.
        if(actionBar != null && appear) {
            actionBar.setTitle("ListDemo");
        }
    }
    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_list_demo;
    }
}
