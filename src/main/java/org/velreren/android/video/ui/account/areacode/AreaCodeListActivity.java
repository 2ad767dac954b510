/*
 * Builds a plain list at creation, fills it from a server request for regions and returns the
 * tapped region to the caller as the activity result. A loading bar covers the request and is
 * dismissed on either outcome; on failure a toast is shown and the list stays empty.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.register.AreaCodeCallback;
import com.iqiyi.passportsdk.register.RegisterManager;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Lists the regions the server supports; the picked one goes back as the "region" extra.
 */
public class AreaCodeListActivity extends AccountBaseActivity {

    /**
     * Holds the same regions in the same order as the adapter's rows, so a clicked row position
     * indexes straight into this list.
     */
    private final List<Region> mRegions = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("region", mRegions.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
        showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        RegisterManager.getInstance().getAreaCode(new AreaCodeCallback() {
            @Override
            public void onSuccess(List<Region> regions) {
                dismissLoadingBar();
                mRegions.addAll(regions);
                for (Region region : regions) {
                    // Each row reads as the name, two spaces, a plus and the code; name "A" with
                    // code "1" gives "A  +1".
                    mAdapter.add(region.regionName + "  +" + region.regionCode);
                }
            }

            @Override
            public void onFailed() {
                dismissLoadingBar();
                // On failure the activity stays open with an empty list, and leaving it then gives
                // the caller no region extra.
                Passport.basecore().toast(AreaCodeListActivity.this, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }
}
