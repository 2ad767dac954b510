/*
 * Scene-classifies media files on the handler inherited from LabelService, stores the first mapped
 * category on each file and sets the classified bit, then forwards the file to GIF generation and,
 * through postLabelCustomHandle, to face classification when the category is the person album. The
 * constructor posts classifier setup, which reposts itself every 10 s until it succeeds. Each
 * Labelfile task reposts itself every 20 s while setup is incomplete, so work queued early waits
 * rather than failing. The ImageCache given to the scene classifier is exposed through
 * getImageCache so the face stage can reuse it.
 */
package com.iqiyi.lemon.service.mediascanner;

import com.iqiyi.aiclassifier.ImageCache;
import com.iqiyi.aiclassifier.scene.SceneClassifier;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.classify.ClassifyModelService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifierService extends LabelService {
    private static final String TAG = "ClassifierService";

    private static ClassifierService instance = null;

    /**
     * Lazily creates the single instance, checking once outside and once inside the class lock.
     */
    public static ClassifierService getInstance() {
        if (instance == null) {
            synchronized (ClassifierService.class) {
                if (instance == null) {
                    instance = new ClassifierService();
                }
            }
        }

        return instance;
    }

    /**
     * The same Runnable reposts itself after RetryInitDurationMS until initClassifier sets
     * mSceneClassifierInited.
     */
    protected ClassifierService() {
        super(MediaScanConfig.LabelServiceOp.LSOP_Classify.val);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initClassifier();
                if (!mSceneClassifierInited) {
                    mHandler.postDelayed(this, RetryInitDurationMS);
                }
            }
        });
    }

    /**
     * True for the person and identity-document categories (ID card, credit card, driver licence,
     * passport), compared without regard to case.
     */
    public boolean shouldHideCategory(String category) {
        return MediaScanConfig.AlbumName.ClassifyPersonName.equalsIgnoreCase(category) ||
                MediaScanConfig.AlbumName.ClassifyIDCardName.equalsIgnoreCase(category) ||
                MediaScanConfig.AlbumName.ClassifyCreditCardName.equalsIgnoreCase(category) ||
                MediaScanConfig.AlbumName.ClassifyDriverLisenceName.equalsIgnoreCase(category) ||
                MediaScanConfig.AlbumName.ClassifyPassportName.equalsIgnoreCase(category);
    }

    private ClassifyModelService.SceneClassifyModel mSceneClassifyModel;

    /**
     * Static, so one classifier is shared across instances; it is assigned only by initClassifier.
     */
    private static SceneClassifier mSceneClassifier;

    private boolean mSceneClassifierInited;

    private ImageCache imageCache = new ImageCache();

    /**
     * Bit OR-ed into a file's op state once this stage is done with it, whether or not a category
     * was found.
     */
    private final int mOpBit = MediaScanConfig.MediaFileState.MFS_Classified.val;

    private static final int RetryTaskDurationMS = 20000;
    private static final int RetryInitDurationMS = 10000;

    @Override
    protected void Labelfile(final MediaFile file, final boolean isOver, final OnOpListener listener) {
        final String path = file == null ? null : file.getFilePath();
        final boolean classified = file != null && (file.getOpState() & mOpBit) != 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSceneClassifierInited) {
                    // Reposts this same task, so the file and flags captured above are kept for
                    // the retry.
                    mHandler.postDelayed(this, RetryTaskDurationMS);
                    QiyiLog.d(TAG,  "Labelfile : classifier not inited, retry later");
                    return;
                }
                // isOver is the end-of-input signal; null is passed on to both the listener and
                // the GIF service so they can finish too.
                if (isOver) {
                    QiyiLog.d(TAG,  ": track -- over -- " + TAG + ": doing");
                    listener.onOpSuccess(null);

                    gifGenerateService.process(null);
                } else if (classified) {
                    listener.onOpSuccess(file);
                } else if (file.isGif() || file.isVideo() || !isFileSupported(path)) {
                    file.setOpStateBor(mOpBit);
                    listener.onOpSuccess(file);
                } else {
                    List<String> labelList;
                    // A fresh result holder is built for every file from the model's label list,
                    // threshold config and quantized flag.
                    SceneClassifier.Result result = SceneClassifier.createSceneClassifierResult(
                            mSceneClassifyModel.model.labelList,
                            mSceneClassifyModel.thresholdConfig,
                            mSceneClassifyModel.model.isQuantized);
                    if (mSceneClassifier.classify(path, result)) {
                        labelList = result.getResult();
                        if (labelList != null && labelList.size() != 0) {
                            List<String> categories = new ArrayList<>();
                            for (String label : labelList) {
                                // One raw label can map to several categories; they are flattened
                                // in label order.
                                categories.addAll(mSceneClassifyModel.mappingLabel(label));
                            }
                            if (!categories.isEmpty()) {
                                // only the first mapped category is considered
                                for (String string : categories) {
                                    if (!StringUtil.isEmpty(string)) {
                                        file.setCategory(string);
                                    }
                                    break;
                                }
                            }
                        }
                        // The classified bit is set even when no label or category came back, so
                        // the file is not classified again.
                        file.setOpStateBor(mOpBit);
                        listener.onOpSuccess(file);

                        // Credential and chat-snapshot categories are kept out of GIF generation;
                        // every other category is sent on.
                        if (!isExcludeFromGifGenerater(file)) {
                            gifGenerateService.process(BatchService.toList(file));
                        }
                    } else {
                        // When classify fails the file is still marked classified and sent to GIF
                        // generation, with no exclusion check.
                        file.setOpStateBor(mOpBit);
                        listener.onOpSuccess(file);

                        gifGenerateService.process(BatchService.toList(file));
                    }
                }
            }
        });
    }

    @Override
    protected List<String> genLabels(MediaFile file) {
        List<String> labels = null;
        if (file != null && !StringUtil.isEmpty(file.getCategory())) {
            labels = new ArrayList<>();
            labels.add(file.getCategory());
        }
        return labels;
    }

    @Override
    protected MediaScanConfig.AlbumSource getAlbumSource() {
        return MediaScanConfig.AlbumSource.Classify;
    }

    @Override
    protected void postLabelCustomHandle(MediaFile file, boolean isOver) {
        if (isOver) {
            FaceClassifyService.getInstance().process(null);
        } else {
            String category = file.getCategory();
            if (MediaScanConfig.AlbumName.ClassifyPersonName.equalsIgnoreCase(category)) {
                FaceClassifyService.getInstance().process(BatchService.toList(file));
            } else {
                file.setOpStateBor(MediaScanConfig.MediaFileState.MFS_FaceClassified.val);
                mMediaInfoManager.addMediaFile(file, null);

                imageCache.remove(file.getFilePath());
            }
        }
    }

    @Override
    protected void onAggregated(AlbumAggregateService.AggregateMediaFile.AggregateStatus result, String albumName, MediaFile file) {
        if (file != null) {
            String category = file.getCategory();
            if (MediaScanConfig.AlbumName.ClassifyGIFName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyVideoName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyPersonName.equalsIgnoreCase(category)) {

            } else {
                //保存搜索的标签
                SearchService.getInstance().setTag(file,
                        albumName, SearchService.SearchCategoryType.Classify);
            }
        }
    }

    /**
     * True for credential, ID-card, credit-card, driver-licence, passport and chat-snapshot
     * categories; null file or any other category gives false.
     */
    private boolean isExcludeFromGifGenerater(MediaFile file) {
        if (file != null) {
            String category = file.getCategory();

            if (MediaScanConfig.AlbumName.ClassifyCredentialsName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyIDCardName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyCreditCardName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyDriverLisenceName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyPassportName.equalsIgnoreCase(category)
                    || MediaScanConfig.AlbumName.ClassifyChatSnapshot.equalsIgnoreCase(category)
                    ) {

                return true;
            }
        }
        return false;
    }

    /**
     * Each failure returns with mSceneClassifierInited still false, so the constructor's runnable
     * tries again after RetryInitDurationMS.
     */
    private void initClassifier() {
        // get model and its configs
        mSceneClassifyModel = (ClassifyModelService.SceneClassifyModel) ClassifyModelService.getInstance()
                .getModel(ClassifyModelService.Category.Scene);
        if (mSceneClassifyModel == null) {
            QiyiLog.d(TAG, "SceneClassifierService : getModel failed !");
            return;
        }

        mSceneClassifier = SceneClassifier.createSceneClassifier(imageCache);
        if (mSceneClassifier == null) {
            QiyiLog.d(TAG, "new SceneClassifierJava failed !");
            return;
        }

        if (mSceneClassifier.initialize(mSceneClassifyModel.model)) {
            mSceneClassifierInited = true;
        }
    }

    private boolean isFileSupported(String path) {
        return true;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    private GifGenerateService gifGenerateService = GifGenerateService.getInstance();
}
