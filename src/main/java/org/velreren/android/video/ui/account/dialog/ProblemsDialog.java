package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * List of help items ("did not get the code", ...); a click goes to the item listener.
 */
public class ProblemsDialog extends Dialog {

    private final ListView mListView;

    public ProblemsDialog(Activity activity) {
        super(activity);
        mListView = new ListView(activity);
        setContentView(mListView);
    }

    public void setItems(String[] items) {
        mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }
}
