/*
 * Groups face feature records into named clusters and keeps the known clusters between calls.
 * Callers initialize it with a valid model and a cluster config, can seed known clusters with
 * loadFaceFeatureClusters, and then pass new features to classify. Subclasses supply detect, which
 * turns an image into features. classify mixes the new features with up to 200 stored samples per
 * known name and runs FaceNodeCluster over them. It names each resulting group by its most common
 * known name and returns only the new features under each name, then adds them to the stored
 * clusters.
 */
package com.iqiyi.aiclassifier.face;

import android.util.Log;

import com.iqiyi.aiclassifier.ClassifierUtil;
import com.iqiyi.aiclassifier.ImageCache;
import com.iqiyi.aiclassifier.TFLiteModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FaceClassifier {
    public static final boolean IsCppFaceClassifier = false;

    public static FaceClassifier createFaceClassifier() {
        return createFaceClassifier(null);
    }

    public static FaceClassifier createFaceClassifier(ImageCache imageCache) {
        return new FaceClassifierJava(imageCache);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static class FaceFeature {
        public String imagePath;
        public int[] boundingBox;
        public int[][] featurePoints;
        public float[] featureVector;

        // temporary uses
        public boolean isNew;
        public String clusterName;
        public Object tag;

        public FaceFeature() {
            this.isNew = false;
            this.clusterName = null;
            this.tag = null;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////

    protected FaceClassifier() {
    }

    /**
     * The base class checks only the embedding model and the cluster config; the MTCNN config and
     * the three net models are left for subclasses to use.
     */
    public boolean initialize(TFLiteModel tfLiteModel, MTCNN.Config mtcnnConfig, FaceNodeCluster.Config faceNodeClusterConfig, TFLiteModel pNetModel, TFLiteModel rNetModel, TFLiteModel oNetModel) {
        if ((tfLiteModel == null) || !tfLiteModel.isValid()) {
            Log.d("FaceClassifier", "initialize : invalid model");
            return false;
        }

        this.model = tfLiteModel;

        if (!this.faceCluster.initialize(faceNodeClusterConfig)) {
            Log.w(tag(), "initialize : FaceNodeCluster.initialize failed");
            return false;
        }

        return true;
    }

    public void uninitialize() {
        this.faceCluster.uninitialize();
    }

    /**
     * Replaces all stored clusters; each list is copied, but the FaceFeature objects inside are
     * shared with the caller, and classify later rewrites their isNew and clusterName fields.
     */
    public void loadFaceFeatureClusters(Map<String, List<FaceFeature>> clusters) {
        this.faceFeatureClusterMap.clear();

        if (clusters != null) {
            for (String name : clusters.keySet()) {
                List<FaceFeature> features = new ArrayList<FaceFeature>(clusters.get(name));
                this.faceFeatureClusterMap.put(name, features);
            }
        }
    }

    public void clearFaceFeatureCluster() {
        this.faceFeatureClusterMap.clear();
    }

    /**
     * Returns false on null input or when clustering fails; in the second case outClusterMap and
     * the stored clusters are left untouched.
     */
    public boolean classify(List<FaceFeature> faceFeatures, Map<String, List<FaceFeature>> outClusterMap) {
        if ((faceFeatures == null) || (outClusterMap == null)) {
            Log.w(tag(), "classify : invalid input");
            return false;
        }

        ClassifierUtil.Timer timer = new ClassifierUtil.Timer();

        // copy new features & setup clusters
        List<FaceFeature> clusterFeatures = new ArrayList<FaceFeature>();
        for (FaceFeature feature : faceFeatures) {
            // The flags are written on the caller's objects; isNew is how each group later tells
            // the features to return apart from the stored samples.
            feature.isNew = true;
            feature.clusterName = null;
            clusterFeatures.add(feature);
        }

        for (String name : this.faceFeatureClusterMap.keySet()) {
            List<FaceFeature> features = this.faceFeatureClusterMap.get(name);
            // Only the first MaxClassifyPickCount entries of each stored list take part, so
            // samples appended past 200 still count as members but are never compared again.
            for (int i = 0; (i < features.size()) && (i < FaceClassifier.MaxClassifyPickCount); ++i) {
                FaceFeature feature = features.get(i);
                feature.isNew = false;
                feature.clusterName = name;
                clusterFeatures.add(feature);
            }
        }

        // Nodes from the previous run are dropped so that groups hold only this call's features.
        this.faceCluster.clear();
        if (!this.faceCluster.cluster(clusterFeatures)) {
            Log.w(tag(), "classify : cluster failed");
            return false;
        }

        // construct output classifies
        outClusterMap.clear();

        for (String name : this.faceCluster.clusterMap.keySet()) {
            Set<FaceNodeCluster.FaceNode> nodes = this.faceCluster.clusterMap.get(name);

            // find most used clusterName among the known faces in the group
            Map<String, Integer> clusterNameMap = new HashMap<String, Integer>();
            for (FaceNodeCluster.FaceNode node : nodes) {
                if (node.faceFeature.isNew) {
                    continue;
                }
                String clusterName = node.faceFeature.clusterName;

                if (!clusterNameMap.containsKey(clusterName)) {
                    clusterNameMap.put(clusterName, 1);
                } else {
                    clusterNameMap.put(clusterName, clusterNameMap.get(clusterName) + 1);
                }
            }
            // Ties go to whichever name the HashMap yields first. Example: a group with 3 features
            // known as "A", 1 known as "B" and 2 new ones is named "A" and returns the 2 new ones.
            int nameCount = -1;
            String nameMax = null;
            for (String clusterName : clusterNameMap.keySet()) {
                int nameCountTemp = clusterNameMap.get(clusterName);
                if (nameCountTemp > nameCount) {
                    nameCount = nameCountTemp;
                    nameMax = clusterName;
                }
            }

            // in case that there is no name before, we use new name
            if (nameMax != null) {
                // A group with no known feature keeps the key that FaceNodeCluster gave it.
                name = nameMax;
            }

            List<FaceFeature> features = new ArrayList<FaceFeature>();
            for (FaceNodeCluster.FaceNode node : nodes) {
                if (node.faceFeature.isNew) {
                    features.add(node.faceFeature);
                }
            }
            // Two groups can resolve to the same known name, so their new features are merged
            // rather than overwritten.
            if (outClusterMap.containsKey(name)) {
                outClusterMap.get(name).addAll(features);
            } else {
                outClusterMap.put(name, features);
            }
        }

        // add new face to cluster map
        for (String name : outClusterMap.keySet()) {
            List<FaceFeature> features = null;
            // An existing name takes any new features, even one or none; a new name is stored only
            // when isClusterValid accepts its list.
            if (this.faceFeatureClusterMap.containsKey(name)) {
                features = this.faceFeatureClusterMap.get(name);
            } else if (isClusterValid(outClusterMap.get(name))) {
                features = new ArrayList<FaceFeature>();
                this.faceFeatureClusterMap.put(name, features);
            }
            if (features != null) {
                features.addAll(outClusterMap.get(name));
            }
        }

        Log.d(tag(), "classify : " + faceFeatures.size() + " faces into " +  outClusterMap.size() + " clusters : " + timer.getDuration());

        return true;
    }

    public boolean isClusterValid(List<FaceFeature> features) {
        // A null list or one with fewer than two faces is rejected.
        if ((features == null) || (features.size() < 2)) {
            // since less than 2 faces can't be a cluster
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public abstract boolean detect(String imagePath, List<FaceFeature> outFaceFeatures);

    ////////////////////////////////////////////////////////////////////////////////

    protected static final boolean EnableDebugLog = false;
    protected static final boolean EnableDebugSaveImage = false;

    /**
     * Caps how many stored samples per name classify feeds into clustering.
     */
    protected static final int MaxClassifyPickCount = 200;

    protected TFLiteModel model;

    /**
     * Cluster name to its features; this state lasts across classify calls and grows with every
     * call.
     */
    protected Map<String, List<FaceFeature>> faceFeatureClusterMap = new HashMap<String, List<FaceFeature>>();
    protected FaceNodeCluster faceCluster = FaceNodeCluster.createFaceNodeCluster();

    ////////////////////////////////////////////////////////////////////////////////

    protected abstract String tag();
}
