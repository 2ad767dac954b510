/*
 * Singleton that keeps the merged template list. The bundled template from app resources always
 * comes first, followed by the templates the server returns. getTemplates fetches through
 * GifTemplateApi unless a cached list exists and refresh is false. Each fetch rebuilds the list,
 * reusing any existing GifTemplate whose TemplateBean equals the incoming one, so per-template
 * state such as download status survives a refresh. The cached field is replaced by a new list
 * each time rather than modified in place.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.net.Uri;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.bean.TemplatesBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GifTemplateService {

    /**
     * ID of the bundled template in localTemplates.
     */
    public static final int BUILD_IN_TEMPLATE_ID = -1;

    private static final String TAG = "GifTemplateService";
    private static final GifTemplateService instance = new GifTemplateService();

    /**
     * Built when the singleton is created, which calls LemonApplication.getInstance(). The
     * application must therefore exist before this class is first used. The list is fixed-size and
     * is only ever copied from.
     */
    private List<GifTemplate> localTemplates = Arrays.asList(
            new GifTemplate(BUILD_IN_TEMPLATE_ID, "作业写完了么", getUri(R.drawable.demo_goto_battleground), getUri(R.raw.daodazhanchang), 0,0, 1)
    );

    private List<GifTemplate> gifTemplates;

    private GifTemplateService() {
    }

    public static GifTemplateService getInstance() {
        return instance;
    }

    //parse uri from resource file
    private Uri getUri(int id) {
        return Uri.parse("android.resource://" +
                LemonApplication.getInstance().getPackageName() + "/" + id);
    }

    /**
     * Always refreshes from the server. If the fetch fails, the list still holds the local
     * templates, so the bundled one is returned when its status is Downloaded.
     */
    public void getDownloadedTemplates(final ResultCallback<List<GifTemplate>> resultCallback) {
        getTemplates(new ResultCallback<List<GifTemplate>>() {
            @Override
            public void onResult(List<GifTemplate> gifTemplates) {
                List<GifTemplate> downloadedTemplates = new ArrayList<>();
                if (gifTemplates != null) {
                    for (GifTemplate item : gifTemplates) {
                        if (item.getDownloadStatus() == GifTemplate.DownloadStatus.Downloaded) {
                            downloadedTemplates.add(item);
                        }
                    }
                }

                if (resultCallback != null) {
                    resultCallback.onResult(downloadedTemplates);
                }
            }
        });
    }

    public void getTemplates(final ResultCallback<List<GifTemplate>> callback) {
        getTemplates(callback, true);
    }

    /**
     * With a null callback, nothing is fetched or cached. With refresh false and a cache present,
     * the answer is delivered synchronously; otherwise it arrives when the network call completes.
     */
    public void getTemplates(final ResultCallback<List<GifTemplate>> resultCallback, boolean refresh) {
        if (resultCallback == null) {
            return;
        }

        if (!refresh && gifTemplates != null) {
            resultCallback.onResult(gifTemplates);
            return;
        }

        GifTemplateApi.getTemplates(new ResultCallback<TemplatesBean>() {
            @Override
            public void onResult(TemplatesBean templatesBean) {
                // Must run before the callback, which reads the field this call just replaced. On
                // failure, templatesBean is null and the cache becomes just the local templates.
                updateGifTemplates(templatesBean);
                resultCallback.onResult(gifTemplates);
            }
        });
    }

    private void updateGifTemplates(TemplatesBean templatesBean) {
        List<GifTemplate> templates = new ArrayList<>();
        // Local templates are added first, so the bundled template sits at index 0.
        templates.addAll(localTemplates);

        if (templatesBean != null && templatesBean.data != null) {
            for (TemplatesBean.TemplateBean templateBean : templatesBean.data) {
                GifTemplate gifTemplate = getGifTemplate(templateBean);
                if (gifTemplate != null) {
                    templates.add(gifTemplate);
                }
            }
        } else {
            QiyiLog.e(TAG, "templatesBean error");
        }

        this.gifTemplates = templates;
    }

    private GifTemplate getGifTemplate(TemplatesBean.TemplateBean templateBean) {
        if (templateBean == null) {
            return null;
        }

        // Reuse lookup against the previous list using TemplateBean.equals. It is a linear scan,
        // so a refresh costs server count times cached count comparisons. Beans with no match get
        // a fresh GifTemplate.
        if (gifTemplates != null) {
            for (GifTemplate item : gifTemplates) {
                if (templateBean.equals(item.getTemplateBean())) {
                    return item;
                }
            }
        }

        return new GifTemplate(templateBean);
    }
}
