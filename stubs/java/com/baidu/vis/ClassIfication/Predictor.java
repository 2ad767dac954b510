// Plain stand-in for Baidu's on-device image classification SDK (not served; its model runner and licence check are
// native). The app uses it only behind SceneClassifier.IsBaiduSceneClassifier, which is false. Like a licence server,
// it always refuses: the licence never loads, so no model is initialised and nothing is predicted.
package com.baidu.vis.ClassIfication;

import android.content.Context;
import android.graphics.Bitmap;

public class Predictor {
    private static final Predictor instance = new Predictor();

    public static Predictor getInstance() {
        return instance;
    }

    public static int init(Context context, String licenseKey) throws SDKExceptions.loadNativeLibraryError, SDKExceptions.loadLicenseLibraryError {
        throw new SDKExceptions.loadLicenseLibraryError();
    }

    public static int initModel(Context context, String modelPath) throws SDKExceptions.NoSDCardPermission,
            SDKExceptions.MissingModleFileInAssetFolder, SDKExceptions.IlleagleCpuArch, SDKExceptions.IlleagleLicense {
        throw new SDKExceptions.IlleagleLicense();
    }

    public static Response predict(Bitmap bitmap) throws SDKExceptions.IlleagleLicense, SDKExceptions.NotInit {
        throw new SDKExceptions.NotInit();
    }

    public static int modelRelease() throws SDKExceptions.IlleagleLicense, SDKExceptions.NotInit {
        throw new SDKExceptions.NotInit();
    }
}
