/*
 * Holds the on-device classification models. loadModels copies TensorFlow Lite model files from
 * the app assets into internal storage, builds a scene model and a face model from them plus text
 * configuration files, and stores both in modelMap by category. getModel reads that map and
 * returns null for a category until loadModels has stored it. Scene models also turn raw
 * classifier labels into output labels through a mapping table, and keep per-label thresholds read
 * from a text asset.
 */
package com.iqiyi.lemon.service.classify;

import com.iqiyi.aiclassifier.TFLiteModel;
import com.iqiyi.aiclassifier.face.FaceNodeCluster;
import com.iqiyi.aiclassifier.face.MTCNN;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassifyModelService {
    protected static final String AssetsPath = "classify/";

    private static final String TAG = "SceneClassifyModel";

    private static ClassifyModelService instance;

    public static synchronized ClassifyModelService getInstance() {
        if (null == instance) {
            instance = new ClassifyModelService();
        }
        return instance;
    }

    private ClassifyModelService() {
    }

    public enum Category {
        Scene,
        Face
    }

    // Model
    public static class ClassifyModel {
        public String version;
        public TFLiteModel model;
    }

    public static class SceneClassifyModel extends ClassifyModel {
        /**
         * Raw label to its mapped labels, each with a flag telling whether that mapping replaces
         * the raw label; an empty inner map means the raw label is known but yields no output.
         */
        protected Map<String, Map<String, Boolean>> labelMappingConfig = new HashMap<>();
        /**
         * Filled from the threshold file; a later entry for the same label overwrites an earlier
         * one.
         */
        public Map<String, Float> thresholdConfig = new HashMap<>();
        /**
         * Decides whether mappingLabel passes an unmapped raw label through; false by default.
         */
        protected boolean isAddRawIfNotMapped = false;

        public static class ThresholdMappingItem {
            public String label;
            public float threshold;

            public ThresholdMappingItem(String label, float threshold) {
                this.label = label;
                this.threshold = threshold;
            }
        }

        public static class LabelMappingItem {
            public String rawLabel;
            public String mappedLabel;
            public boolean isReplace;

            public LabelMappingItem(String rawLabel, String mappedLabel, boolean isReplace) {
                this.rawLabel = rawLabel;
                this.mappedLabel = mappedLabel;
                this.isReplace = isReplace;
            }
        }

        public SceneClassifyModel addThresholdMapping(String label, float thres) {
            thresholdConfig.put(label, thres);
            return this;
        }

        public SceneClassifyModel addThresholdMappings(List<ThresholdMappingItem> items) {
            if (items != null) {
                for (ThresholdMappingItem item : items) {
                    addThresholdMapping(item.label, item.threshold);
                }
            }
            return this;
        }

        /**
         * The raw label is registered even when mappedLabel is null or empty, and for a repeated
         * raw/mapped pair the first isReplace flag wins.
         */
        public SceneClassifyModel addLabelMapping(String rawLabel, String mappedLabel, boolean isReplace) {
            Map<String, Boolean> rawMappingConfig;
            if (labelMappingConfig.containsKey(rawLabel)) {
                rawMappingConfig = labelMappingConfig.get(rawLabel);
            } else {
                rawMappingConfig = new HashMap<>();
                labelMappingConfig.put(rawLabel, rawMappingConfig);
            }

            if (mappedLabel != null && mappedLabel.length() > 0) {
                if (!rawMappingConfig.containsKey(mappedLabel)) {
                    rawMappingConfig.put(mappedLabel, isReplace);
                }
            }

            return this;
        }

        public SceneClassifyModel addLabelMappings(List<LabelMappingItem> items) {
            if (items != null) {
                for (LabelMappingItem item : items) {
                    addLabelMapping(item.rawLabel, item.mappedLabel, item.isReplace);
                }
            }
            return this;
        }

        /**
         * With beach mapped to sea (replacing) and sand (not replacing), the result is sea and
         * sand in hash order, then beach. A raw label registered with no mappings gives an empty
         * list, and an unknown one gives itself only when isAddRawIfNotMapped is set.
         */
        public List<String> mappingLabel(String rawLabel) {
            List<String> labels = new ArrayList<>();

            boolean needRaw;
            if (labelMappingConfig.containsKey(rawLabel)) {
                needRaw = false;
                Map<String, Boolean> rawMappingConfig = labelMappingConfig.get(rawLabel);
                Iterator<Map.Entry<String, Boolean>> mappingList = rawMappingConfig.entrySet().iterator();
                while (mappingList.hasNext()) {
                    Map.Entry<String, Boolean> e = mappingList.next();

                    labels.add(e.getKey());

                    // the raw label is kept when any mapping does not replace it
                    if (!needRaw && !e.getValue()) {
                        needRaw = true;
                    }
                }
            } else {
                needRaw = isAddRawIfNotMapped;
            }

            if (needRaw) {
                labels.add(rawLabel);
            }

            return labels;
        }
    }

    public static class SceneClassifyModelBaidu extends SceneClassifyModel {

    }

    /**
     * Besides the base model, carries the detector configuration, its three networks and the
     * clustering configuration, all filled in by loadModels.
     */
    public static class FaceClassifyModel extends ClassifyModel {
        public MTCNN.Config mtcnnConfig;
        public TFLiteModel mtcnnPNetModel;
        public TFLiteModel mtcnnRNetModel;
        public TFLiteModel mtcnnONetModel;
        public FaceNodeCluster.Config clusterConfig;
    }

    /**
     * Written only inside loadModels and read by getModel, both synchronized on this service.
     */
    protected Map<Category, ClassifyModel> modelMap = new HashMap<>();

    /**
     * The task finishes before this synchronized method returns, so the map writes happen under
     * the same lock getModel takes, and callers block until both models are built.
     */
    public synchronized void loadModels() {
        Runnable loadModleTask = new Runnable() {
            @Override
            public void run() {
                // 1.Load Scene Model
                SceneClassifyModel sceneClassifyModel =  new SceneClassifyModel();
                // The model, labels, thresholds and mappings share one file name stem; threshold
                // values are stored as integers and divided by 255 on load.
                String file = extractFromAssets("scene_39_quantized_0128.tflite", AssetsPath);
                sceneClassifyModel.model = TFLiteModel.Builder.create(file, 224, true)
                        .addLabels(loadTextFromAssets(AssetsPath + "scene_39_quantized_0128_labels.txt"))
                        .build();
                sceneClassifyModel.addThresholdMappings(loadThresholdMappingFromAssets(AssetsPath + "scene_39_quantized_0128_labels_threshold.txt", true));
                sceneClassifyModel.addLabelMappings(loadLabelMappingFromAssets(AssetsPath + "scene_39_quantized_0128_labels_mapping.txt"));
                sceneClassifyModel.version = "0.2.0";
                modelMap.put(Category.Scene, sceneClassifyModel);

                // 2.Load Face Model
                FaceClassifyModel faceClassifyModel = new FaceClassifyModel();
                faceClassifyModel.version = "0.2.0";
                faceClassifyModel.model = TFLiteModel.Builder.create(extractFromAssets("mobilefacenet.tflite", AssetsPath), 224, false)
                        .addLabel("face")
                        .build();
                // Starts from the default MTCNN settings and overrides only these fields.
                faceClassifyModel.mtcnnConfig = MTCNN.Config.defaultConfig();
                faceClassifyModel.mtcnnConfig.minSize = 50;
                faceClassifyModel.mtcnnConfig.threshold = new float[] {0.9f, 0.9f, 0.98f};
                faceClassifyModel.mtcnnConfig.maxImgSize = 600;

                // Each of the three detector networks is extracted and built from its own asset
                // file.
                faceClassifyModel.mtcnnPNetModel = TFLiteModel.Builder.create(extractFromAssets("pnet.tflite", AssetsPath), 0, false).addLabel("pnet").build();
                faceClassifyModel.mtcnnRNetModel = TFLiteModel.Builder.create(extractFromAssets("rnet.tflite", AssetsPath), 0, false).addLabel("rnet").build();
                faceClassifyModel.mtcnnONetModel = TFLiteModel.Builder.create(extractFromAssets("onet.tflite", AssetsPath), 0, false).addLabel("onet").build();

                // Clustering likewise starts from defaults, with only range and nbThres
                // overridden.
                faceClassifyModel.clusterConfig = FaceNodeCluster.Config.defaultConfig();
                faceClassifyModel.clusterConfig.range = 0.24f;
                faceClassifyModel.clusterConfig.nbThres = 4;
                modelMap.put(Category.Face, faceClassifyModel);
            }
        };

        // Runs the task on the calling thread
        new Thread(loadModleTask).run();
    }

    public synchronized ClassifyModel getModel(Category cate) {
        ClassifyModel model = null;
        if (modelMap.containsKey(cate)) {
            model = modelMap.get(cate);
        }
        return model;
    }

    /**
     * Copies assets/<ModulePath><filePath> to the same name under the app files directory and
     * returns that path. An existing regular file there is reused without copying, so a changed
     * asset is not extracted again; a directory with that name is deleted first, which File.delete
     * does only when it is empty.
     */
    protected String extractFromAssets(String filePath, String ModulePath) {
        String result = null;

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String dstFilePath = LemonApplication.getInstance().getFilesDir().getAbsolutePath();
            if (!dstFilePath.endsWith(File.separator)) {
                dstFilePath += File.separator;
            }
            dstFilePath += filePath;
            QiyiLog.d(TAG, "extractFromAssets : " + filePath + ", dst file : " + dstFilePath);

            result = dstFilePath;

            // create dst file, if exits, return dst file
            File dstFile = new File(dstFilePath);
            if (dstFile.exists()) {
                if (dstFile.isFile()) {
                    QiyiLog.d(TAG, "extractFromAssets : file already exsit : " + dstFilePath);
                    return result;
                } else {
                    dstFile.delete();
                }
            }

            is = LemonApplication.getInstance().getAssets().open(ModulePath + filePath);
            fos = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int size = 0;
            while ((size = is.read(buffer)) != -1) {
                fos.write(buffer, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                new File(result).delete();
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads an asset line by line and skips empty lines; on a read error it returns the lines
     * collected so far.
     */
    protected List<String> loadTextFromAssets(String filePath) {
        List<String> stringList = new ArrayList<>();

        InputStream is = null;
        InputStreamReader isr = null;

        try {
            is = LemonApplication.getInstance().getAssets().open(filePath);
            isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                if (!StringUtil.isEmpty(line)) {
                    // 65279 is U+FEFF, the byte-order mark that can open a UTF-8 text file;
                    // stripping it keeps the first label clean.
                    if (line.charAt(0) == 65279) {
                        line = line.substring(1, line.length());
                    }
                    stringList.add(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every loaded line is logged at debug level, one call per line.
        QiyiLog.d(TAG, "loadTextFromAssets : count : " + (stringList != null ? stringList.size() : 0));
        Iterator iterator = stringList.iterator();
        while (iterator.hasNext()) {
            QiyiLog.d(TAG, "loadTextFromAssets : " + iterator.next());
        }

        return stringList;
    }

    /**
     * Parses label:threshold lines, splitting at the last colon so labels may contain colons. With
     * divide255, "sky:128" becomes 128/255 ≈ 0.502, while "sky:0.5" fails integer parsing and is
     * dropped.
     */
    protected List<SceneClassifyModel.ThresholdMappingItem> loadThresholdMappingFromAssets(String filePath, boolean divide255) {
        List<SceneClassifyModel.ThresholdMappingItem> items = new ArrayList<>();

        List<String> stringList = loadTextFromAssets(filePath);
        for (String text : stringList) {
            int pos = text.lastIndexOf(':');
            // Skips lines with no colon (pos is -1), a leading colon (empty label) or a trailing
            // colon (empty threshold).
            if (pos <= 0 || pos >= text.length() - 1) {
                continue;
            }

            String label = text.substring(0, pos);
            String threshold = text.substring(pos + 1, text.length());

            float thres = -1;
            try {
                if (divide255) {
                    thres = Integer.parseInt(threshold) / 255.0f;
                } else {
                    thres = Float.parseFloat(threshold);
                }
            } catch (Exception e) {

            }
            if (StringUtil.isEmpty(label)) {
                continue;
            }
            // Unparsed values stay at -1 and are dropped here along with negative ones; a
            // threshold of 0 is kept.
            if (thres < 0) {
                continue;
            }

            SceneClassifyModel.ThresholdMappingItem item = new SceneClassifyModel.ThresholdMappingItem(label, thres);
            items.add(item);
        }

        return items;
    }

    /**
     * Parses raw:mapped:flag lines, where a non-zero integer flag makes the mapping replace the
     * raw label; "beach:sea:1" yields a replacing mapping from beach to sea.
     */
    protected List<SceneClassifyModel.LabelMappingItem> loadLabelMappingFromAssets(String filePath) {
        List<SceneClassifyModel.LabelMappingItem> items = new ArrayList<>();

        List<String> stringList = loadTextFromAssets(filePath);
        for (String text : stringList) {
            String[] parts = text.split(":");
            // String.split drops trailing empty parts, so "beach:sea:" has two parts and is
            // skipped. "beach::1" keeps three parts and registers beach with no mapped label, so
            // mappingLabel returns nothing for it.
            if (parts != null && parts.length == 3) {
                String rawLabel = parts[0];
                String mappedLable = parts[1];
                String ifReplace = parts[2];

                boolean isReplace = false;
                try {
                    int replaceFlag = Integer.parseInt(ifReplace);
                    // A flag that is not an integer leaves isReplace false.
                    isReplace = replaceFlag != 0;
                } catch (Exception e) {

                }

                if (StringUtil.isEmpty(rawLabel)) {
                    continue;
                }

                SceneClassifyModel.LabelMappingItem item = new SceneClassifyModel.LabelMappingItem(rawLabel, mappedLable, isReplace);
                items.add(item);
            }
        }

        return items;
    }
}
