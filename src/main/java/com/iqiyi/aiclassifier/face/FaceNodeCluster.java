/*
 * Base for incremental clustering of face feature vectors. Config holds the neighbourhood radius
 * and the neighbour count that makes a node core. clusterMap maps each cluster name to its member
 * nodes, and currentNodeList holds every node added so far. initialize must receive a non-null
 * Config before clustering, because nodes read it when constructed.
 */
package com.iqiyi.aiclassifier.face;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FaceNodeCluster {
    public static final boolean IsCppFaceNodeCluster = false;

    protected enum NodeType {
        edge,
        core;
    }

    protected Map<String, Set<FaceNode>> clusterMap = new HashMap<>();
    protected List<FaceNode> currentNodeList = new ArrayList<>();
    protected Config config;

    public static class Config {
        public float range; // 半径
        public int nbThres; // 核心成员的邻居数阈值

        public static Config defaultConfig() {
            Config config = new Config();
            // Feature vectors from the classifier have unit length, so their distances lie between
            // 0 and 2, and 0.26 is a narrow radius.
            config.range = 0.26f;
            config.nbThres = 2;
            return config;
        }
    }

    public static FaceNodeCluster createFaceNodeCluster() {
        return new FaceNodeClusterJava();
    }

    protected FaceNodeCluster(){}

    public boolean initialize(Config config) {
        if (config == null) {
            Log.w(tag(), "initialize : config invalid");
            return false;
        }
        this.config = config;
        return true;
    }

    public void uninitialize() {}

    public abstract boolean cluster(List<FaceClassifier.FaceFeature> faceFeatures);

    public abstract void clear();

    /**
     * Inner class, so each node is bound to one cluster instance and its maps. cluster holds the
     * node's current cluster name, which changes as clusters merge.
     */
    public abstract class FaceNode {
        public FaceClassifier.FaceFeature faceFeature;
        protected String cluster;

        public FaceNode(FaceClassifier.FaceFeature faceFeature, String cluster) {
            this.faceFeature = faceFeature;
            this.cluster = cluster;
        }
    }

    protected String tag() {
        return "FaceNodeCluster";
    }
}
