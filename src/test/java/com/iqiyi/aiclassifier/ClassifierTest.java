/*
 * Robolectric tests of the classifier library against the model files in the assets folder. The
 * face tests build synthetic 128-value feature vectors clustered around two axes and group them.
 * They then load named groups into a classifier and check that new faces are reported under the
 * matching name. The scene tests check per-label thresholds on byte scores, and they run a
 * one-colour image written with OpenCV through the 39-label quantized model, including a missing
 * file and an image size of 0.
 */
package com.iqiyi.aiclassifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iqiyi.aiclassifier.face.FaceClassifier;
import com.iqiyi.aiclassifier.face.FaceNodeCluster;
import com.iqiyi.aiclassifier.face.MTCNN;
import com.iqiyi.aiclassifier.scene.SceneClassifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The classifier library on its own: face grouping, scene thresholds and a picture through the scene classifier,
 * with the model files the app ships (src/main/assets/classify).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassifierTest {
    private static final String ASSETS = "src/main/assets/classify/";

    /**
     * The path is relative, so it resolves against the working directory, and the tests need the
     * module directory as their working directory to find the models.
     */
    private static TFLiteModel model(String file, int imageSize, boolean quantized, List<String> labels) {
        return TFLiteModel.Builder.create(new File(ASSETS + file).getAbsolutePath(), imageSize, quantized)
                .addLabels(labels).build();
    }

    /**
     * Each vector is 1 on the given axis plus noise in [-0.005, 0.005) on every component, e.g.
     * axis 0 gives v[0] about 1.003 and the others about ±0.004. Faces of one axis therefore stay
     * very close together, while faces of axes 0 and 1 lie about 1.41 apart.
     */
    private static List<FaceClassifier.FaceFeature> faces(int axis, int count, Random random) {
        List<FaceClassifier.FaceFeature> faces = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            float[] v = new float[128];
            v[axis] = 1f;
            for (int i = 0; i < v.length; i++) {
                v[i] += (random.nextFloat() - 0.5f) * 0.01f;
            }
            FaceClassifier.FaceFeature face = new FaceClassifier.FaceFeature();
            face.featureVector = v;
            face.imagePath = "face_" + axis + "_" + n;
            faces.add(face);
        }
        return faces;
    }

    @Test
    public void facesGroupByLikenessAndNewFacesJoinTheKnownGroupByName() {
        FaceNodeCluster.Config cluster = FaceNodeCluster.Config.defaultConfig();
        // The cluster parameters are set explicitly rather than taken from the defaults, so the
        // grouping of the noisy vectors stays the same from run to run.
        cluster.range = 0.24f;
        cluster.nbThres = 4;
        FaceClassifier classifier = FaceClassifier.createFaceClassifier();
        assertTrue(classifier.initialize(model("mobilefacenet.tflite", 224, false, Arrays.asList("face")),
                MTCNN.Config.defaultConfig(), cluster,
                model("pnet.tflite", 0, false, Arrays.asList("pnet")),
                model("rnet.tflite", 0, false, Arrays.asList("rnet")),
                model("onet.tflite", 0, false, Arrays.asList("onet"))));

        // A fixed seed makes the noise, and with it the grouping, repeatable.
        Random random = new Random(7);
        List<FaceClassifier.FaceFeature> a = faces(0, 6, random);
        List<FaceClassifier.FaceFeature> b = faces(1, 6, random);
        List<FaceClassifier.FaceFeature> all = new ArrayList<>(a);
        all.addAll(b);
        Map<String, List<FaceClassifier.FaceFeature>> groups = new HashMap<>();
        assertTrue(classifier.classify(all, groups));
        // Two groups of six are expected, one per axis; a group counts as group a when it holds
        // a.get(0), and its key is kept as nameA.
        assertEquals(2, groups.size());
        String nameA = null;
        for (Map.Entry<String, List<FaceClassifier.FaceFeature>> group : groups.entrySet()) {
            assertEquals(6, group.getValue().size());
            boolean isA = group.getValue().contains(a.get(0));
            assertTrue(isA ? group.getValue().containsAll(a) : group.getValue().containsAll(b));
            if (isA) {
                nameA = group.getKey();
            }
        }

        FaceClassifier next = FaceClassifier.createFaceClassifier();
        // The detection models are passed as null; this part only classifies prepared feature
        // vectors.
        next.initialize(model("mobilefacenet.tflite", 224, false, Arrays.asList("face")),
                MTCNN.Config.defaultConfig(), cluster, null, null, null);
        // The groups found above become known, named clusters, so the two new axis-0 faces must
        // come back under nameA.
        next.loadFaceFeatureClusters(groups);
        List<FaceClassifier.FaceFeature> more = faces(0, 2, random);
        Map<String, List<FaceClassifier.FaceFeature>> found = new HashMap<>();
        assertTrue(next.classify(more, found));
        assertEquals(more.size(), found.get(nameA).size());
        // A null list of faces makes classify return false.
        assertFalse(next.classify(null, found));
    }

    @Test
    public void newFacesOfTwoGroupsThatVoteForTheSameNameAllJoinIt() {
        FaceNodeCluster.Config cluster = FaceNodeCluster.Config.defaultConfig();
        cluster.range = 0.24f;
        cluster.nbThres = 4;
        FaceClassifier classifier = FaceClassifier.createFaceClassifier();
        classifier.initialize(model("mobilefacenet.tflite", 224, false, Arrays.asList("face")),
                MTCNN.Config.defaultConfig(), cluster, null, null, null);
        Random random = new Random(7);
        // Known cluster A mixes three faces of each axis, so the new faces of both axes resemble
        // members of A only.
        List<FaceClassifier.FaceFeature> known = faces(0, 3, random);
        known.addAll(faces(1, 3, random));
        Map<String, List<FaceClassifier.FaceFeature>> clusters = new HashMap<>();
        clusters.put("A", known);
        classifier.loadFaceFeatureClusters(clusters);

        List<FaceClassifier.FaceFeature> more = faces(0, 2, random);
        more.addAll(faces(1, 2, random));
        Map<String, List<FaceClassifier.FaceFeature>> found = new HashMap<>();
        assertTrue(classifier.classify(more, found));
        // The new faces form two groups, and both match members of A, so all four are reported
        // under the single key A.
        assertEquals(1, found.size());
        assertTrue(found.get("A").containsAll(more));
    }

    @Test
    public void sceneLabelsAreThoseAtOrAboveTheirThreshold() {
        Map<String, Float> thresholds = new HashMap<>();
        thresholds.put("food", 0.8f);
        SceneClassifier.Result result = SceneClassifier.createSceneClassifierResult(
                Arrays.asList("person", "food", "sky"), thresholds, true);
        // No result is available before setResult has succeeded.
        assertNull(result.getResult());
        // A score row of two values for three labels is refused.
        assertFalse(result.setResult(0, new byte[][]{{1, 2}}));
        // person 0.6 passes the default 0.47; food 0.6 misses its own 0.8; sky 120/255 = 0.47 passes (inclusive)
        assertTrue(result.setResult(0, new byte[][]{{(byte) 153, (byte) 153, (byte) 120}}));
        assertEquals(Arrays.asList("person", "sky"), result.getResult());
    }

    @Test
    public void aPictureGoesThroughTheSceneClassifierAndAMissingOneFails() throws Exception {
        SceneClassifier classifier = SceneClassifier.createSceneClassifier();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 39; i++) {
            labels.add("label" + i);
        }
        assertTrue(classifier.initialize(model("scene_39_quantized_0128.tflite", 224, true, labels)));
        File picture = File.createTempFile("scene", ".jpg");
        // A 300x400 three-channel image filled with one colour, which imwrite encodes as JPEG
        // because of the file extension.
        Mat mat = new Mat(300, 400, CvType.CV_8UC3, new Scalar(30, 120, 200));
        assertTrue(Imgcodecs.imwrite(picture.getPath(), mat));

        SceneClassifier.Result result = SceneClassifier.createSceneClassifierResult(labels, null, true);
        assertTrue(classifier.classify(picture.getPath(), result));
        // The result holds one entry per label, 39 in all.
        assertEquals(39, result.resultList.size());
        // An image path that does not exist makes classify return false.
        assertFalse(classifier.classify(picture.getPath() + ".missing",
                SceneClassifier.createSceneClassifierResult(labels, null, true)));
        // The classifier is uninitialized before being initialized again with a different image
        // size.
        classifier.uninitialize();

        // an image size of 0 keeps the model's own input shape
        assertTrue(classifier.initialize(model("scene_39_quantized_0128.tflite", 0, true, labels)));
        assertTrue(classifier.classify(picture.getPath(), SceneClassifier.createSceneClassifierResult(labels, null, true)));
        classifier.uninitialize();
        picture.delete();
    }
}
