/*
 * Lists UiMediaInfo entries as selectable templates, using each file name as the template key and
 * its path as a drawable resource id. The selected key chooses a TemplateItem from the map built
 * by getTemplates, falling back to the "default" entry. Each selection is pushed to
 * GifRecordFragment, and the old and new rows are refreshed.
 */
package com.iqiyi.lemon.ui.gifrecord.fragment;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Typeface;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地测试使用的模板
 * 真实逻辑使用ServerTemplateAdapter
 */

class LocalTemplateAdapter extends RecyclerView.Adapter {
  private final GifRecordFragment gifRecordFragment;
  private final Map<String, TemplateItem> templates = getTemplates();

  private String selectedTemplateId;
  private int selectedPosition = -1;

  private final List<UiMediaInfo> datas;

  public LocalTemplateAdapter(final GifRecordFragment gifRecordFragment, String templateId) {
    this.gifRecordFragment = gifRecordFragment;
    this.datas = null;
    selectedTemplateId = templateId;
    // An id that is not a key in the map falls back to "到达战场".
    if (!templates.keySet().contains(selectedTemplateId)) {
      selectedTemplateId = "到达战场";
    }
    // Posted to the UI thread because setTemplateItem updates views.
    gifRecordFragment.getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        gifRecordFragment.setTemplateItem(getTemplateItem());
      }
    });
  }

  private Map<String, TemplateItem> getTemplates() {
    Map<String, TemplateItem> templates = new HashMap<>();
    return templates;
  }

  /**
   * Builds an android.resource URI from the app package name and the resource id.
   */
  private Uri getUri(int res) {
    return Uri.parse(
        "android.resource://" + LemonApplication.getInstance().getPackageName() + "/" + res);
  }

  /**
   * May return null when neither key exists; setTemplateItem ignores null.
   */
  private TemplateItem getTemplateItem() {
    if (templates.containsKey(selectedTemplateId)) {
      return templates.get(selectedTemplateId);
    }
    return templates.get("default");
  }

  @NonNull @Override
  public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view = LayoutInflater.from(viewGroup.getContext())
        .inflate(R.layout.item_camera_gif_template, viewGroup, false);
    return new TemplateViewHolder(view);
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
    final UiMediaInfo mi = datas.get(i);
    // Binding the selected row records its position, so a later click can refresh that old row.
    final boolean selected = TextUtils.equals(mi.getFileName(), selectedTemplateId);
    if (selected) {
      selectedPosition = i;
    }
    TemplateViewHolder holder = (TemplateViewHolder) viewHolder;
    holder.textView.setText(mi.getFileName());
    holder.textView.setTextColor(selected ? 0xffff794c : 0xff666666);
    holder.textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    // The file path holds a drawable resource id as decimal text.
    holder.imageView.setImageResource(Integer.parseInt(mi.getFilePath()));
    holder.indicator.setVisibility(selected ? View.VISIBLE : View.GONE);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Clicks on the selected row do nothing; otherwise the new key is stored, its template is
        // pushed to the fragment, and both rows are redrawn.
        if (!selected) {
          selectedTemplateId = mi.getFileName();
          gifRecordFragment.setTemplateItem(getTemplateItem());
          notifyItemChanged(selectedPosition);
          notifyItemChanged(i);
        }
      }
    });
  }

  @Override public int getItemCount() {
    return datas.size();
  }
}
