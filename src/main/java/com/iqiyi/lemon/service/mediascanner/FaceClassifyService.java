/*
 * Files enter through process(), which posts one FaceClassifyProcessRunnable per file to the
 * service thread. Those call toProcess, and BatchService then delivers features to onBatch.
 * onBatch adds them to the pending map and posts a ClassifyRunnable, which clusters everything
 * pending. For each valid cluster it writes the group ID, persists the file and dispatches it to
 * the default person album; features from invalid clusters or failed runs go back into the map for
 * the next round. loadCurrentFaceFeature seeds the classifier with clusters already stored on
 * person files.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.os.Handler;
import android.os.HandlerThread;

import com.iqiyi.aiclassifier.ImageCache;
import com.iqiyi.aiclassifier.face.FaceClassifier;
import com.iqiyi.aiclassifier.face.FaceClassifier.FaceFeature;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.classify.ClassifyModelService;
import com.iqiyi.lemon.service.classify.ClassifyModelService.FaceClassifyModel;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig.AlbumName;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService.AggregateMediaFile;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Batch stage that groups face features into person clusters. Classifier work runs on its own
 * HandlerThread. Pending features sit in faceFeatureMap, keyed by image path and guarded by the
 * instance lock.
 */
public class FaceClassifyService extends BatchService<FaceFeature> {

    private static final String TAG = "FaceClassifyService";

    private static FaceClassifyService instance = null;

    /**
     * Package-visible so FaceClassifyProcessRunnable can set it on files whose detection failed.
     */
    final int mOpBit = MediaScanConfig.MediaFileState.MFS_FaceClassified.val;

    protected HandlerThread handlerThread;

    protected Handler handler;

    /**
     * Set only by InitRunnable on the handler thread; read by the per-file runnables and by
     * isPending.
     */
    protected boolean isInited = false;
    /**
     * Guard that lets loadCurrentFaceFeature seed clusters only once.
     */
    protected boolean hasCurrentFaceFeatureLoaded = false;

    protected FaceClassifier faceClassifier;

    /**
     * Keyed by image path, so a second feature for the same path replaces the first instead of
     * being clustered twice.
     */
    protected Map<String, FaceFeature> faceFeatureMap;

    protected MediaInfoManager mediaInfoManager;

    /**
     * The thread must be started before its looper is taken for the Handler. The face classifier
     * reuses the scene classifier's ImageCache, so creating this service also creates
     * ClassifierService if it does not exist yet.
     */
    protected FaceClassifyService() {
        super(DefaultBatchCount, DefaultMaxDurationMs);

        this.mediaInfoManager = MediaInfoManager.getInstance();
        this.handlerThread = new HandlerThread("FaceClassifyService");
        this.handlerThread.setPriority(MediaScanConfig.ServiceThreadPriority.Default.getPriority());
        this.handlerThread.start();

        this.handler = new Handler(this.handlerThread.getLooper());

        this.faceClassifier = FaceClassifier.createFaceClassifier(
                ClassifierService.getInstance().getImageCache());

        this.handler.post(new InitRunnable());

        this.faceFeatureMap = new HashMap<>();
    }

    /**
     * Lazy singleton; the whole method holds the class lock.
     */
    public static synchronized FaceClassifyService getInstance() {
        if (instance == null) {
            instance = new FaceClassifyService();
        }

        return instance;
    }

    /**
     * Only the first call with a non-null map does any work, because the flag is set before the
     * loop. Only person-category files are used: those with a group ID are grouped into clusters
     * keyed by that ID and loaded into the classifier. Files without an ID are collected only for
     * the count log.
     */
    public void loadCurrentFaceFeature(Map<String, MediaFile> currentMediaMap) {
        if (currentMediaMap == null) {
            return;
        }

        QiyiLog.d(TAG, "loadCurrentFaceFeature : " + currentMediaMap.size() + ", " + hasCurrentFaceFeatureLoaded);

        if (hasCurrentFaceFeatureLoaded) {
            return;
        }

        hasCurrentFaceFeatureLoaded = true;

        List<MediaFile> missingTagFileList = new ArrayList<>();
        Map<String, List<FaceFeature>> clusterFeatures = new HashMap<>();

        for (MediaFile file : currentMediaMap.values()) {
            if (file == null) {
                continue;
            }

            String category = file.getCategory();
            if (!AlbumName.ClassifyPersonName.equalsIgnoreCase(category)) {
                continue;
            }

            String faceGroupID = file.getFaceGroupID();
            if (!StringUtil.isEmpty(faceGroupID)) {
                List<FaceFeature> cluster;
                if (clusterFeatures.containsKey(faceGroupID)) {
                    cluster = clusterFeatures.get(faceGroupID);
                } else {
                    cluster = new ArrayList<>();
                    clusterFeatures.put(faceGroupID, cluster);
                }

                FaceFeature faceFeature = new FaceFeature();
                faceFeature.clusterName = faceGroupID;
                faceFeature.imagePath = file.getFilePath();
                // Only the feature vector is restored here, padded or cut to 128; the bounding box
                // is left unset.
                faceFeature.featureVector = Arrays.copyOf(file.getFaceFeature(), FaceFeatureSize);
                faceFeature.tag = file;

                cluster.add(faceFeature);
            } else {
                missingTagFileList.add(file);
            }
        }

        faceClassifier.loadFaceFeatureClusters(clusterFeatures);
        QiyiLog.d(TAG, "loadCurrentFaceFeature : cluster count : " + clusterFeatures.size());
        for (Map.Entry<String, List<FaceFeature>> entry : clusterFeatures.entrySet()) {
            QiyiLog.d(TAG, "loadCurrentFaceFeature : cluster : " + entry.getKey() + " : " + entry.getValue().size());
        }

        QiyiLog.d(TAG, "loadCurrentFaceFeature : todo count : " + missingTagFileList.size());
    }

    /**
     * A null list is the end-of-input signal. FinishProcessRunnable is posted to the same handler,
     * behind any per-file runnables already queued.
     */
    public void process(List<MediaFile> mediaFileList) {
        if (mediaFileList == null) {
            handler.post(new FinishProcessRunnable(this));
            return;
        }
        for (MediaFile mediaFile : mediaFileList) {
            handler.post(new FaceClassifyProcessRunnable(this, mediaFile));
        }
    }

    @Override
    protected void onBatch(List<FaceFeature> faceFeatureList, boolean isOver) {
        synchronized (this) {
            if (null != faceFeatureList) {
                for (FaceFeature faceFeature : faceFeatureList) {
                    this.faceFeatureMap.put(faceFeature.imagePath, faceFeature);
                }
            }

            handler.post(new ClassifyRunnable(isOver));
        }
    }

    @Override
    protected boolean isPending() {
        return !isInited;
    }

    @Override
    protected boolean isFinished(List<FaceFeature> faceFeatureList) {
        return faceFeatureList == null || faceFeatureList.size() == 0;
    }

    protected class ClassifyRunnable implements Runnable {

        private boolean isFinished;

        public ClassifyRunnable(boolean isFinished) {
            this.isFinished = isFinished;
        }

        @Override
        public void run() {
            Map<String, List<FaceFeature>> clusterFeatures = new HashMap<>();

            List<FaceFeature> faceFeatureList = new ArrayList<>();
            // Taking a copy and clearing the map under the lock lets onBatch keep adding features
            // while the classifier runs unlocked.
            synchronized (FaceClassifyService.this) {
                faceFeatureList.addAll(FaceClassifyService.this.faceFeatureMap.values());
                FaceClassifyService.this.faceFeatureMap.clear();
            }

            if (faceClassifier.classify(faceFeatureList, clusterFeatures)) {
                QiyiLog.d(TAG, "ClassifyRunnable : classify : " + clusterFeatures.size());

                for (String tag : clusterFeatures.keySet()) {
                    List<FaceFeature> cluster = clusterFeatures.get(tag);

                    boolean isValid = faceClassifier.isClusterValid(cluster);

                    for (FaceFeature faceFeature : cluster) {
                        QiyiLog.d(TAG, "ClassifyRunnable : classify : "
                                + isValid + " : "
                                + tag + " : " + ((MediaFile) faceFeature.tag).getFilePath());
                    }

                    // An invalid cluster's features go back into the pending map and are clustered
                    // again with the next batch.
                    if (!isValid) {
                        synchronized (FaceClassifyService.this) {
                            for (FaceFeature faceFeature : cluster) {
                                FaceClassifyService.this.faceFeatureMap.put(faceFeature.imagePath, faceFeature);
                            }
                        }

                        continue;
                    }

                    // sort album photo by timestamp, from newest to oldest
                    Collections.sort(cluster, new Comparator<FaceFeature>() {
                        @Override
                        public int compare(FaceFeature faceFeature1, FaceFeature faceFeature2) {
                            // Equal objects return 0 at once. Otherwise the order is by modify
                            // time, descending: mtime1=100 and mtime2=200 give
                            // Long.compare(200,100)=1, so the newer feature2 sorts first.
                            if (faceFeature1.equals(faceFeature2)) {
                                return 0;
                            }

                            long mtime1 = MediaScanUtil.parseTimestamp(
                                    ((MediaFile) faceFeature1.tag).getFileModifyDate());
                            long mtime2 = MediaScanUtil.parseTimestamp(
                                    ((MediaFile) faceFeature2.tag).getFileModifyDate());
                            return Long.compare(mtime2, mtime1);
                        }
                    });

                    for (FaceFeature faceFeature : cluster) {
                        MediaFile mediaFile = (MediaFile) faceFeature.tag;

                        // The cluster key becomes the file's group ID, the face-classified bit is
                        // set and the file is persisted before it is dispatched to the default
                        // person album.
                        mediaFile.setFaceGroupID(tag);
                        mediaFile.setOpStateBor(mOpBit);
                        mediaInfoManager.addMediaFile(mediaFile, null);

                        List<String> aggregateAlbumNameList = new ArrayList<>();
                        aggregateAlbumNameList.add(AlbumName.ClassifyPersonCategoryDefault);
                        AggregateMediaFile aggregateMediaFile = new AggregateMediaFile(
                                aggregateAlbumNameList, mediaFile, MediaScanConfig.AlbumSource.FaceClassify, null);

                        AlbumAggregateService.getInstance().dispatchFile(aggregateMediaFile);
                    }
                }
            } else {
                // On failure the whole snapshot goes back into the pending map, so no feature is
                // lost.
                QiyiLog.d(TAG, "ClassifyRunnable : classify failed");

                synchronized (FaceClassifyService.this) {
                    for (FaceFeature faceFeature : faceFeatureList) {
                        FaceClassifyService.this.faceFeatureMap.put(faceFeature.imagePath, faceFeature);
                    }
                }
            }

            // The end marker is dispatched with an empty album list, a null file and isOver set.
            // The shared image cache is cleared only after that.
            if (isFinished) {
                QiyiLog.d(TAG, "ClassifyRunnable : classify finished");

                AggregateMediaFile aggregateMediaFile = new AggregateMediaFile(
                        new ArrayList<String>(),
                        null, MediaScanConfig.AlbumSource.FaceClassify, null);
                aggregateMediaFile.setIsOver(true);

                AlbumAggregateService.getInstance().dispatchFile(aggregateMediaFile);

                ImageCache imageCache = ClassifierService.getInstance().getImageCache();
                if (imageCache != null) {
                    imageCache.clear();
                }
            }
        }
    }

    /**
     * Loads the face model and initializes detection with the three MTCNN networks and the cluster
     * config. On any failure it posts a new InitRunnable after RetryInitClassifierDuration.
     */
    protected class InitRunnable implements Runnable {

        @Override
        public void run() {
            FaceClassifyModel faceClassifyModel = (FaceClassifyModel) ClassifyModelService
                    .getInstance().getModel(ClassifyModelService.Category.Face);
            if (faceClassifyModel != null) {
                if (faceClassifier.initialize(
                        faceClassifyModel.model,
                        faceClassifyModel.mtcnnConfig,
                        faceClassifyModel.clusterConfig,
                        faceClassifyModel.mtcnnPNetModel,
                        faceClassifyModel.mtcnnRNetModel,
                        faceClassifyModel.mtcnnONetModel)
                ) {
                    isInited = true;

                    QiyiLog.d(TAG, "InitRunnable : initialize succeed");
                } else {
                    QiyiLog.d(TAG, "InitRunnable : initialize failed");
                }
            } else {
                QiyiLog.d(TAG, "InitRunnable : getModel failed");
            }

            if (!isInited) {
                handler.postDelayed(new InitRunnable(), RetryInitClassifierDuration);
            }
        }
    }

    /**
     * 30 s; also used by FaceClassifyProcessRunnable to wait for initialization.
     */
    protected static final int RetryInitClassifierDuration = 30 * 1000;

    /**
     * Arrays.copyOf uses these lengths everywhere, so a stored box or vector is always cut or
     * zero-padded to 4 and 128 values.
     */
    protected static final int FaceBoundingBoxSize = 4;
    protected static final int FaceFeatureSize = 128;
}
