/*
 * Runs one file's face step on FaceClassifyService's handler thread and hands the resulting
 * feature to the service's batch via toProcess. A file that already stores a face feature reuses
 * it. Otherwise the first detected face is used and its box and vector are persisted. If detection
 * fails, the file is marked face-classified and not batched. Until the service is initialized, the
 * task reposts itself every 30 s.
 */
package com.iqiyi.lemon.service.mediascanner;

import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.face.FaceClassifier.FaceFeature;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FaceClassifyProcessRunnable implements Runnable {

    final FaceClassifyService service;
    final MediaFile mediaFile;

    FaceClassifyProcessRunnable(FaceClassifyService service, MediaFile mediaFile) {
        this.service = service;
        this.mediaFile = mediaFile;
    }

    @Override
    public void run() {
        if (!service.isInited) {
            service.handler.postDelayed(this, FaceClassifyService.RetryInitClassifierDuration);
        } else {
            // A stored feature means detection already ran, so the feature is rebuilt from the
            // saved group ID, box and vector instead of running the detector again.
            if (mediaFile.getFaceFeature() != null) {
                FaceFeature faceFeature = new FaceFeature();

                faceFeature.clusterName = mediaFile.getFaceGroupID();
                faceFeature.imagePath = mediaFile.getFilePath();
                // Arrays.copyOf truncates or zero-pads to the fixed sizes 4 and 128, so a shorter
                // stored array still gives full-length arrays.
                faceFeature.boundingBox = Arrays.copyOf(mediaFile.getFaceBoundingBox(), FaceClassifyService.FaceBoundingBoxSize);
                faceFeature.featureVector = Arrays.copyOf(mediaFile.getFaceFeature(), FaceClassifyService.FaceFeatureSize);
                faceFeature.tag = mediaFile;

                service.toProcess(BatchService.toList(faceFeature));
            } else {
                List<FaceFeature> faceFeatureList = new ArrayList<>();
                if (service.faceClassifier.detect(mediaFile.getFilePath(), faceFeatureList)
                        && faceFeatureList.size() > 0) {
                    // Only the first detected face is used, even when the image contains several.
                    FaceFeature faceFeature = faceFeatureList.get(0);

                    faceFeature.tag = mediaFile;

                    QiyiLog.d(TAG, "process : detect : " + mediaFile.getFilePath()
                            + ", " + ClassifierUtil.formatArray(faceFeature.boundingBox));

                    mediaFile.setFaceBoundingBox(Arrays.copyOf(faceFeature.boundingBox, FaceClassifyService.FaceBoundingBoxSize));
                    mediaFile.setFaceFeature(Arrays.copyOf(faceFeature.featureVector, FaceClassifyService.FaceFeatureSize));
                    // Box and vector are persisted before batching, so a later run for this file
                    // takes the stored-feature branch.
                    service.mediaInfoManager.addMediaFile(mediaFile, null);

                    service.toProcess(BatchService.toList(faceFeature));
                } else {
                    QiyiLog.w(TAG, "process : detect failed : " + mediaFile.getFilePath());

                    // The face-classified bit is set so the file counts as done, but it gets no
                    // group ID and is not clustered.
                    mediaFile.setOpStateBor(service.mOpBit);
                    service.mediaInfoManager.addMediaFile(mediaFile, null);
                }
            }
        }
    }

    private static final String TAG = "FaceClassifyService";
}
