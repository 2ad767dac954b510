/*
 * Clusters face feature vectors incrementally by neighbour density. Each feature becomes a node
 * that is linked to every earlier node closer than the radius, and a node with at least nbThres
 * neighbours becomes core. A node takes the most common cluster among its core neighbours; when a
 * node turns core, its neighbours' other clusters are merged into its own. State persists across
 * cluster() calls until clear().
 */
package com.iqiyi.aiclassifier.face;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FaceNodeClusterJava extends FaceNodeCluster {

    @Override
    public boolean initialize(Config config) {
        return super.initialize(config);
    }

    @Override
    public void uninitialize() {
        super.uninitialize();
    }

    /**
     * Nodes join in list order and results depend on that order. Each node starts named prefix
     * plus its list index, e.g. "cluster_<ms>_0". The method always returns true.
     */
    @Override
    public boolean cluster(List<FaceClassifier.FaceFeature> faceFeatures) {
        String clusterNamePrefix = getClusterNamePrefix();
        for (int i = 0; i < faceFeatures.size(); ++i) {
            new FaceNodeJava(faceFeatures.get(i), clusterNamePrefix + i).join();
        }
        return true;
    }

    @Override
    public void clear() {
        clusterMap.clear();
        currentNodeList.clear();
    }

    /**
     * For each node that just became core, every differing cluster among its neighbours is merged
     * into the core node's cluster.
     */
    protected void updateNewCoreNodes(List<FaceNode> newCoreNodeSet) {
        for (FaceNode newCoreNode : newCoreNodeSet) {
            Set<String> clusterNeighborsToChange = new HashSet<>();
            for (FaceNode neighbor : ((FaceNodeJava)newCoreNode).neighbors.keySet()) {
                if (neighbor.cluster != newCoreNode.cluster) {
                    clusterNeighborsToChange.add(neighbor.cluster);
                }
            }
            if (clusterNeighborsToChange.size() > 0) {
                changeCluster(clusterNeighborsToChange, newCoreNode.cluster);
            }
        }
    }

    /**
     * Skips names equal to the target or already merged away. It relabels every node of each
     * remaining cluster, adds those nodes to the target set and deletes the old entry.
     */
    protected void changeCluster(Set<String> cNeibourhoodSet, String cName) {
        for (String cNeibourhood : cNeibourhoodSet) {
            if (cNeibourhood.equals(cName) || !clusterMap.containsKey(cNeibourhood)) {
                continue;
            }
            for (FaceNode nodeToMove : clusterMap.get(cNeibourhood)) {
                nodeToMove.cluster = cName;
            }
            if (!clusterMap.containsKey(cName)) {
                clusterMap.put(cName, new HashSet<FaceNode>());
            }
            clusterMap.get(cName).addAll(clusterMap.get(cNeibourhood));
            clusterMap.remove(cNeibourhood);
        }
    }

    /**
     * Euclidean distance; the loop runs over node1's vector length.
     */
    protected float calculateDistance(FaceNode node1, FaceNode node2) {
        float distance = 0;
        for (int j = 0; j < node1.faceFeature.featureVector.length; ++j) {
            distance += (node1.faceFeature.featureVector[j] - node2.faceFeature.featureVector[j]) * (node1.faceFeature.featureVector[j] - node2.faceFeature.featureVector[j]);
        }
        return (float)Math.sqrt(distance);
    }

    /**
     * Returns the item that first reaches the largest number of occurrences, so ties go to
     * whichever got there first; an empty list gives null. Example: ["x","y","y"] returns "y".
     */
    protected String mode(List<String> basket) {
        Map<String, Integer> counts = new HashMap<String, Integer>();

        String max = null;
        int maxCount = 0;

        for (String item : basket) {
            // get the number of occurrences of item, or 0 if it hasn't been stored yet
            int count = 0;
            if (counts.containsKey(item)) {
                count = counts.get(item);
            }
            count++;

            // Store the increased count of item
            counts.put(item, count + 1);

            if (count > maxCount) {
                max = item;
                maxCount = count;
            }
        }
        return max;
    }

    private long lastPrefixTime;

    protected String getClusterNamePrefix() {
        // Millisecond time, kept strictly increasing, keeps names from separate cluster() calls apart.
        long now = Math.max(System.currentTimeMillis(), lastPrefixTime + 1);
        lastPrefixTime = now;
        return "cluster_" + now + "_";
    }

    @Override
    protected String tag() {
        return "FaceNodeClusterJava";
    }

    /**
     * neighbors is kept symmetric, holding each adjacent node and its distance; coreDistance
     * starts at config.range and is the radius this node uses when it joins.
     */
    public class FaceNodeJava extends FaceNode {
        private static final String TAG = "FaceNodeJava";
        protected Map<FaceNode, Float> neighbors = new HashMap<>(); // 邻居
        protected NodeType nodeType = NodeType.edge; // 节点类型
        protected float coreDistance;

        public FaceNodeJava(FaceClassifier.FaceFeature faceFeature, String cluster) {
            super(faceFeature, cluster);
            coreDistance = config.range;
        }

        /**
         * Links neighbours first, then promotes nodes, then sets this node's cluster and lets edge
         * neighbours re-vote. Clusters around new core nodes are merged last. The node is appended
         * only at the end, so it is never compared with itself.
         */
        public void join() {
            List<FaceNode> newCoreSet = new ArrayList<>();
            for (FaceNode otherNode : currentNodeList) {
                FaceNodeJava other = (FaceNodeJava)otherNode;
                float distance = calculateDistance(this, other);
                // Strictly closer than the radius; a node at exactly that distance is not a
                // neighbour.
                if (distance < coreDistance) {
                    neighbors.put(other, distance);
                    other.neighbors.put(this, distance);

                    if (other.nodeType == NodeType.core) {
                        other.coreDistance = other.getCoreDistance();
                    }

                    // An edge node turns core once its neighbour count reaches nbThres. It is
                    // recorded so its neighbours' clusters get merged.
                    if (other.neighbors.size() >= config.nbThres && other.nodeType == NodeType.edge) {
                        other.nodeType = NodeType.core;
                        other.coreDistance = other.getCoreDistance();
                        newCoreSet.add(other);
                    }
                }
            }

            if (neighbors.size() >= config.nbThres && nodeType == NodeType.edge) {
                nodeType = NodeType.core;
                coreDistance = getCoreDistance();
                newCoreSet.add(this);
            }

            updateCluster();

            // 遍历邻居，类型为 edge 则需要更新，更新时不会继续向其邻居传递
            if (nodeType == NodeType.core) { // Core node
                for (FaceNode otherNode : neighbors.keySet()) {
                    FaceNodeJava other = (FaceNodeJava)otherNode;
                    if (other.nodeType == NodeType.edge) {
                        other.updateCluster();
                    }
                }
            }
            // Example with nbThres 2 and three mutually close nodes A, B, C: A and B stay edge and
            // keep their own names. C makes A, B and C core and votes for A's or B's name. Merging
            // from A, first in newCoreSet, then puts all three in A's cluster.
            updateNewCoreNodes(newCoreSet);
            currentNodeList.add(this);
        }

        // 节点类型为 edge 只参与选定类别，但是本身类别也可以传递
        protected void updateCluster() {
            // Only core neighbours vote; with none, the node keeps its name but is still
            // registered in clusterMap.
            String oCluster = cluster;
            List<String> majorityNeighbor = new ArrayList<>();
            for (FaceNode neighborNode : neighbors.keySet()) {
                FaceNode neighbor = neighborNode;
                if (((FaceNodeJava)neighbor).nodeType == NodeType.core) {
                    majorityNeighbor.add(neighbor.cluster);
                }
            }
            if (majorityNeighbor.size() > 0) {
                cluster = mode(majorityNeighbor);
            }
            changePosInCluster(oCluster, cluster);
        }

        /**
         * Removes the node from the old set, dropping the entry once it is empty, then adds it to
         * the new set, creating that set if needed. With equal names this just re-adds it.
         */
        protected void changePosInCluster(String oCluster, String newCluster) {
            if (clusterMap.containsKey(oCluster)) {
                clusterMap.get(oCluster).remove(this);
                if (clusterMap.get(oCluster).size() == 0) {
                    clusterMap.remove(oCluster);
                }
            }

            if (clusterMap.containsKey(newCluster)) {
                clusterMap.get(newCluster).add(this);
            } else {
                Set<FaceNode> newNodeSet = new HashSet<>();
                newNodeSet.add(this);
                clusterMap.put(newCluster, newNodeSet);
            }
        }

        /**
         * The TreeMap sorts distances in descending order, so the first key is the largest
         * neighbour distance. The result is the larger of that and 0.66*range; with range 0.26 and
         * neighbours at 0.1 and 0.2 it is 0.2. With no neighbours it is 0.1716.
         */
        protected float getCoreDistance() {
            Map<Float, FaceNode> disTree = new TreeMap<>(new Comparator<Float>() {
                @Override
                public int compare(Float o1, Float o2) {
                    if (o1.equals(o2)) {
                        return 0;
                    } else {
                        return o1 > o2 ? -1 : 1;
                    }
                }
            });
            for (Map.Entry<FaceNode, Float> entry : neighbors.entrySet()) {
                disTree.put(entry.getValue(), entry.getKey());
            }
            Iterator<Float> disIt = disTree.keySet().iterator();
            float minDis = config.range * 0.66f;
            while (disIt.hasNext()) {
                float dis = disIt.next();
                return Math.max(dis, minDis);
            }
            return minDis;
        }
    }
}
