/*
 * Shows the parts of the URI that opened this screen: scheme, host, path and each query pair. It
 * reads tabidx and level from that query to build the action-bar title and the activity result.
 * Its buttons finish the activity, open a deeper copy of itself at level + 1, try a URI that may
 * fail to resolve, and jump home. A dispatch interceptor passes every event through and only logs
 * key-down events.
 */
package com.iqiyi.lemon.demo;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.DispatchInterceptor;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.Map;
import java.util.Set;

public class SchemeDemoFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageSelectedListener {

    /**
     * The value -1 means no tabidx was given; the title is then set in initView, otherwise only
     * when the tab is chosen by a click.
     */
    private int tabIdx;
    private int level;

    public SchemeDemoFragment() {
        tabIdx = -1;
        level = 0;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        Uri uri = getUri();
        StringBuilder sb = new StringBuilder();
        sb.append("scheme : ").append(uri.getScheme());
        sb.append("\nhost : ").append(uri.getHost());
        sb.append("\npath : ").append(uri.getPath());

        Map<String, String> paramMap = StringUtil.parseQuery(uri.getQuery());
        Set<String> keySet = paramMap.keySet();
        for (String key : keySet) {
            sb.append("\nquery : ").append(key).append(" = ").append(paramMap.get(key));
        }

        // Integer.parseInt throws NumberFormatException for a value that is not a plain integer,
        // so a malformed tabidx or level aborts initView.
        if (paramMap.containsKey("tabidx")) {
            tabIdx = Integer.parseInt(paramMap.get("tabidx"));
        }

        if (paramMap.containsKey("level")) {
            level = Integer.parseInt(paramMap.get("level"));
        }

        if (tabIdx < 0) {
            setupTitle();
        }


        TextView textView = rootView.findViewById(R.id.uri);
        textView.setText(sb.toString());

        Button button;
        button = rootView.findViewById(R.id.scheme_demo_btn1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }

        });

        button = rootView.findViewById(R.id.scheme_demo_btn2);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next level serves as both the URI parameter and the request code; from level
                // 2 this opens level=3 with request code 3.
                int nextLevel = level + 1;
                String schemeUri = "iqiyilemon://schemedemo/schemepath?param0=12345&param1=ABCDE&level=" + nextLevel;
                startActivityForResult(schemeUri, nextLevel);
            }

        });

        button = rootView.findViewById(R.id.scheme_demo_btn2_1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String schemeUri = "123://schemedemo/showAlbum?albumId=123465&category=abc&title=SchemeDemoLv1";
                // startActivity reports by its boolean result whether the URI could be launched;
                // only the false case shows a toast.
                if (!startActivity(schemeUri)) {
                    Toast.makeText(LemonApplication.getInstance(), "startActivity failed : " + schemeUri, Toast.LENGTH_SHORT).show();
                }
            }

        });

        button = rootView.findViewById(R.id.scheme_demo_btn3);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String schemeUri = "iqiyilemon://home";
                startActivity(schemeUri);
            }

        });

        // Passes the parsed level, or 0 when no level parameter was given, as this screen's
        // activity result.
        setActivityResult(level);

        // All six overrides return false, so no event is consumed here; onKeyDown only logs the
        // key code and action.
        setDispatchInterceptor(new DispatchInterceptor() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return false;
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                QiyiLog.d(tag(), "onKeyDown : " + keyCode + ", " + event.getAction());
                return false;
            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code, which equals the child's level, and the result code; the
        // Intent data is ignored.
        QiyiLog.d(tag(), "onActivityResult : " + requestCode + ", " + resultCode);
    }

    @Override
    public void onPageSelected(boolean itemClick) {
        QiyiLog.d(tag(), "onPageSelected : " + itemClick);

        // The title is set only for a page selected by a click, and only when tabidx was given.
        if (itemClick && tabIdx >= 0) {
            setupTitle();
        }
    }

    /**
     * Builds "DataDemo", then "Tab" and the index if one is set, then "Lv" and the level; for
     * example, tabidx 1 and level 2 give "DataDemoTab1Lv2", and no tabidx with level 0 gives
     * "DataDemoLv0".
     */
    protected void setupTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("DataDemo");
            if (tabIdx >= 0) {
                sb.append("Tab").append(tabIdx);
            }
            sb.append("Lv").append(level);
            actionBar.setTitle(sb.toString());
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_scheme_demo;
    }

    @Override
    protected String tag() {
        return "SchemeDemoFragment";
    }

}
