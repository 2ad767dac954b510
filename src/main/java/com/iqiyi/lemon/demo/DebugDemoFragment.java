/*
 * Debug tab page that shows the parts of its launch URI and runs three on-device vision demos,
 * each started from a button on a new background thread. initView reads the query once and sets
 * tabIdx, title and a per-tab log tag, which onPageSelected later uses for the action bar. The
 * scene and face demos fetch a model from ClassifyModelService, initialize a classifier, run it
 * over fixed image paths and uninitialize it after a successful initialize. Results go only to the
 * log. The face demo runs two classifier sessions and feeds the valid clusters of the first into
 * the second.
 */
package com.iqiyi.lemon.demo;

import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iqiyi.aiclassifier.face.FaceClassifier;
import com.iqiyi.aiclassifier.facemerge.FaceMerger;
import com.iqiyi.aiclassifier.scene.SceneClassifier;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.service.classify.ClassifyModelService;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnPageSelectedListener so the pager adapter can tell it when it becomes or stops
 * being the visible page.
 */
public class DebugDemoFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageSelectedListener
{
    @Override
    protected String tag() {
        // Returns the mutable field rather than a constant, so after initView every log line
        // carries the tab index, e.g. DebugDemoFragment3 for tabidx=3.
        return tag;
    }
    @Override
    protected void initView(View view, LayoutInflater inflater) {
        Uri uri = getUri();
        // Builds one text block with scheme, host and path, then a "query : key = value" line for
        // each parsed parameter in the map's iteration order.
        StringBuilder str = new StringBuilder();
        str.append("scheme : ").append(uri.getScheme());
        str.append("\nhost : ").append(uri.getHost());
        str.append("\npath : ").append(uri.getPath());
        Map<String, String> map = StringUtil.parseQuery(uri.getQuery());
        for(String key : map.keySet()) {
            str.append("\nquery : ").append(key).append(" = ").append(map.get(key));
        }
        // The tabidx parameter is parsed as a decimal int.
        tabIdx = Integer.parseInt(map.get("tabidx"));
        // Each call appends again, so a second initView on the same instance would turn
        // DebugDemoFragment3 into DebugDemoFragment33.
        tag += tabIdx;
        // title may be absent from the query, and onPageSelected then falls back to the tag.
        title = map.get("title");
        TextView textView = (TextView)view.findViewById(R.id.debug_text_uri);
        textView.setText(str.toString());
        ((Button)view.findViewById(R.id.debug_btn_scene_classify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts its own thread so file reading and model work stay off the UI
                // thread; clicks are not serialized, so repeated clicks run demos in parallel.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        demoSceneClassify();
                    }
                }).start();
            }
        });
        ((Button)view.findViewById(R.id.debug_btn_face_classify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        demoFaceClassify();
                    }
                }).start();
            }
        });
        ((Button)view.findViewById(R.id.debug_btn_face_merge)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        demoFaceMerge();
                    }
                }).start();
            }
        });
    }
    @Override
    public void onPageSelected(boolean appear) {
        QiyiLog.d(tag(), "onPageSelected : " + tabIdx + ", " + appear);
        ActionBar actionBar = getSupportActionBar();
        // The title is set only when the page appears; on disappearing it is left for the next
        // page to set.
        if(actionBar != null && appear) {
            actionBar.setTitle(StringUtil.isEmpty(title) ? tag() : title);
        }
    }
    /**
     * Loads the scene model, classifies each fixed image path, and logs the best result plus every
     * entry of resultList for each image.
     */
    public void demoSceneClassify() {
        ClassifyModelService.SceneClassifyModel model = (ClassifyModelService.SceneClassifyModel) ClassifyModelService.getInstance().getModel(ClassifyModelService.Category.Scene);
        // When no model is returned it logs and stops before any classifier is created.
        if(model == null) {
            QiyiLog.d(tag(), "demoSceneClassify : getModel failed !");
            return;
        }
        SceneClassifier classifier = SceneClassifier.createSceneClassifier();
        if (classifier.initialize(model.model)) {
            String[] images = new String[]{"/sdcard/eagle.jpeg", "/sdcard/Doc_ID_38.jpg", "/sdcard/cake.jpg", "/sdcard/Doc_bank.jpg", "/sdcard/Doc_passport.jpg", "/sdcard/Doc_driver.jpg"};
            for(int i = 0; i < images.length; i++) {
                // A fresh result object per image, built from the model's label list and quantized
                // flag.
                SceneClassifier.Result result = SceneClassifier.createSceneClassifierResult(model.model.labelList, null, model.model.isQuantized);
                boolean classifySuccess = classifier.classify(images[i], result);
                if(classifySuccess) {
                    QiyiLog.d(tag(), "demoSceneClassify : " + images[i] + " : best : " + result.getResult());
                    for(int j = 0; j < result.resultList.size(); j++) {
                        // Raw Pair cast; first is cast to String for the log line and second is
                        // printed as is.
                        Pair predicate = (Pair) result.resultList.get(j);
                        QiyiLog.d(tag(), "demoSceneClassify : " + images[i] + " : " + j + " : " + (String) predicate.first + ", " + predicate.second);
                    }
                }
                else {
                    QiyiLog.d(tag(), "demoSceneClassify : classify failed : " + images[i]);
                }
            }
            // Reached only when initialize succeeded, so uninitialize is paired with a successful
            // initialize.
            classifier.uninitialize();
        }
        else {
            QiyiLog.d(tag(), "demoSceneClassify : initialize failed !");
        }
    }
    /**
     * Two rounds: round 00 clusters the first image list from scratch, and round 11 classifies the
     * second list with round 00's valid clusters preloaded.
     */
    public void demoFaceClassify() {
        ClassifyModelService.FaceClassifyModel model = (ClassifyModelService.FaceClassifyModel) ClassifyModelService.getInstance().getModel(ClassifyModelService.Category.Face);
        if(model == null) {
            QiyiLog.d(tag(), "demoFaceClassify : getModel failed !");
            return;
        }
        // Array of raw lists, because Java cannot create an array of a parameterized type
        // directly; index 0 is the seed set and index 1 the query set.
        List<String>[] testImages = new List[]{new ArrayList(), new ArrayList()};
        testImages[0].add("/sdcard/star/ab (1).jpg");
        testImages[0].add("/sdcard/star/ab (2).jpg");
        testImages[0].add("/sdcard/star/ab (3).jpg");
        testImages[0].add("/sdcard/star/ab (4).jpg");
        testImages[0].add("/sdcard/star/lichen (1).png");
        testImages[0].add("/sdcard/star/lichen (2).png");
        testImages[0].add("/sdcard/star/lichen (3).png");
        testImages[0].add("/sdcard/star/lichen (4).png");
        testImages[0].add("/sdcard/star/lichen (5).png");
        testImages[0].add("/sdcard/star/lichen (6).png");
        testImages[0].add("/sdcard/star/lichen (1).jpg");
        testImages[0].add("/sdcard/star/lichen (2).jpg");
        testImages[0].add("/sdcard/star/luhan (1).jpg");
        testImages[0].add("/sdcard/star/luhan (2).jpg");
        testImages[0].add("/sdcard/star/luhan (3).jpg");
        testImages[0].add("/sdcard/star/luhan (4).jpg");
        testImages[0].add("/sdcard/star/luhan (5).jpg");
        testImages[0].add("/sdcard/star/yangmi (1).jpg");
        testImages[0].add("/sdcard/star/yangmi (2).jpg");
        testImages[0].add("/sdcard/star/yangmi (3).jpg");
        testImages[0].add("/sdcard/star/yangmi (4).jpg");
        testImages[0].add("/sdcard/star/yangmi (5).jpg");
        testImages[0].add("/sdcard/star/yangmi (6).jpg");

        testImages[1].add("/sdcard/star/ab (5).jpg");
        testImages[1].add("/sdcard/star/ab (6).jpg");
        testImages[1].add("/sdcard/star/lichen (7).png");
        testImages[1].add("/sdcard/star/lichen (8).png");
        testImages[1].add("/sdcard/star/luhan (6).jpg");
        testImages[1].add("/sdcard/star/luhan (7).jpg");
        testImages[1].add("/sdcard/star/yangmi (7).jpg");
        testImages[1].add("/sdcard/star/yangmi (8).jpg");
        testImages[1].add("/sdcard/star/cp00.jpg");
        testImages[1].add("/sdcard/star/cp01.jpg");
        testImages[1].add("/sdcard/star/gxs00.jpeg");
        testImages[1].add("/sdcard/star/gxs01.jpg");
        testImages[1].add("/sdcard/star/gxs02.jpg");
        testImages[1].add("/sdcard/star/gxs03.jpg");
        testImages[1].add("/sdcard/star/gxs04.jpg");
        FaceClassifier classifier;
        // Stays null if the first initialize fails, and the second round then starts with no
        // preloaded clusters.
        Map<String, List<FaceClassifier.FaceFeature>> faceFeatureClusters = null;
        classifier = FaceClassifier.createFaceClassifier();
        if(classifier.initialize(model.model, model.mtcnnConfig, model.clusterConfig, model.mtcnnPNetModel, model.mtcnnRNetModel, model.mtcnnONetModel)) {
            faceFeatureClusters = demoFaceClassify_classify(classifier, testImages[0], "00");
            classifier.uninitialize();
        }
        else {
            QiyiLog.d(tag(), "demoFaceClassify : [0] initialize failed !");
        }
        // A new classifier instance for round two, not the one uninitialized above.
        classifier = FaceClassifier.createFaceClassifier();
        if(classifier.initialize(model.model, model.mtcnnConfig, model.clusterConfig, model.mtcnnPNetModel, model.mtcnnRNetModel, model.mtcnnONetModel)) {
            if(faceFeatureClusters != null) {
                classifier.loadFaceFeatureClusters(faceFeatureClusters);
            }
            // The returned clusters are discarded; this round only logs.
            demoFaceClassify_classify(classifier, testImages[1], "11");
            classifier.uninitialize();
        }
        else {
            QiyiLog.d(tag(), "demoFaceClassify : [1] initialize failed !");
        }
    }
    /**
     * Runs detect on each image and pools every detected feature, then clusters the pool in one
     * classify call and logs every member. It returns copies of only the clusters isClusterValid
     * accepts, and a failed detect skips that image. Example: three images yielding 2, 0 and 1
     * faces give a pool of 3 features.
     */
    public Map<String, List<FaceClassifier.FaceFeature>> demoFaceClassify_classify(FaceClassifier classifier, List<String> testImages, String tip) {
        List<FaceClassifier.FaceFeature> faceFeatureList = new ArrayList();
        for(String testImage : testImages) {
            List<FaceClassifier.FaceFeature> detectFaceFeatureList = new ArrayList();
            boolean detectSuccess = classifier.detect(testImage, detectFaceFeatureList);
            if(detectSuccess) {
                QiyiLog.d(tag(), "demoFaceClassify : " + tip + " detect : " + testImage + " : " + detectFaceFeatureList.size());
                faceFeatureList.addAll(detectFaceFeatureList);
            }
            else {
                QiyiLog.w(tag(), "demoFaceClassify : " + tip + " detect failed : " + testImage);
            }
        }
        Map<String, List<FaceClassifier.FaceFeature>> faceFeatureClusters = new HashMap<>();
        // A classify failure is only logged; the loop below still walks whatever the map holds,
        // which may be nothing.
        boolean classifySuccess = classifier.classify(faceFeatureList, faceFeatureClusters);
        if(!classifySuccess) {
            QiyiLog.d(tag(), "demoFaceClassify : " + tip + " classify failed !");
        }
        Map<String, List<FaceClassifier.FaceFeature>> validClusters = new HashMap<>();
        QiyiLog.d(tag(), "demoFaceClassify : " + tip + " classify : " + faceFeatureClusters.size());
        for(String name : faceFeatureClusters.keySet()) {
            List< FaceClassifier.FaceFeature> cluster = faceFeatureClusters.get(name);
            for(FaceClassifier.FaceFeature feature : cluster) {
                QiyiLog.d(tag(), "demoFaceClassify : " + tip + " classify : " + name + " : " + feature.imagePath);
            }
            if(classifier.isClusterValid(cluster)) {
                // Copied into a new list so the returned map shares no list with
                // faceFeatureClusters.
                validClusters.put(name, new ArrayList<>(cluster));
            }
        }
        return validClusters;
    }

    /**
     * Sets a template image, then processes a second image into an output file; release runs
     * whether or not either step succeeded.
     */
    public void demoFaceMerge() {
        FaceMerger faceMerger = new FaceMerger();
        if(faceMerger.setupTemplateBW("/sdcard/face_merge/a.png")) {
           if(!faceMerger.processBW("/sdcard/face_merge/a_5.png", "/sdcard/faceMergeBW.png")) {
               QiyiLog.w(TAG, "processBW failed !");
           }
        }else {
            QiyiLog.w(TAG, "setupTemplateBW failed !");
        }
        faceMerger.release();
    }
    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_debug_demo;
    }

    /**
     * Base log tag; initView appends the tab index.
     */
    private String tag = "DebugDemoFragment";
    /**
     * Stays 0 until initView parses the query.
     */
    private int tabIdx = 0;
    private String title;
}
