// Plain stand-in for the exceptions of Baidu's on-device image classification SDK (not served; see Predictor).
package com.baidu.vis.ClassIfication;

public class SDKExceptions {
    public static class loadNativeLibraryError extends Exception {
    }

    public static class loadLicenseLibraryError extends Exception {
    }

    public static class NoSDCardPermission extends Exception {
    }

    public static class MissingModleFileInAssetFolder extends Exception {
    }

    public static class IlleagleCpuArch extends Exception {
    }

    public static class IlleagleLicense extends Exception {
    }

    public static class NotInit extends Exception {
    }
}
