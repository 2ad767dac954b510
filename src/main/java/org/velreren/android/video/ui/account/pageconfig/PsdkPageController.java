/*
 * Keeps one process-wide page configuration in an eagerly created singleton. config() replaces it,
 * and getPageConfigure() returns it, null until config() is first called.
 */
package org.velreren.android.video.ui.account.pageconfig;

public class PsdkPageController {
    public static final String TAG = "PsdkPageController-->";
    private static final PsdkPageController ourInstance = new PsdkPageController();
    private PsdkPageConfigure pageConfigure;

    public static PsdkPageController getInstance() {
        return ourInstance;
    }

    private PsdkPageController() {
    }

    public void config(PsdkPageConfigure pageConfigure){
        this.pageConfigure = pageConfigure;
    }

    public PsdkPageConfigure getPageConfigure(){
        return pageConfigure;
    }
}
