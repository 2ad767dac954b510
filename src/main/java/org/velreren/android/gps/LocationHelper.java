/*
 * Provides static location helpers built on the GpsLocByBaiduSDK singleton and the platform
 * LocationManager. The request methods register a listener that forwards results to the caller's
 * ILocationCallBack, then call requestMyLoc. The isXxx methods report which providers are enabled
 * and which permissions are granted. The jump methods open the system location settings or an
 * app's details page, optionally for a result. getGpsState combines the provider check with a
 * location string to produce one of three status codes.
 */
package org.velreren.android.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.PermissionUtil;

public class LocationHelper {

    /**
     * Throwing here stops instantiation even through reflection, so the class can only be used
     * through its static methods.
     */
    private LocationHelper() {
        throw new IllegalStateException("Utility class");
    }

    private static final String TAG = "LocationHelper";

    /**
     * These are the status codes returned by getGpsState: 1 means no provider is usable, 2 means a
     * provider is on but the location string is empty or zero, and 3 means a usable location was
     * found.
     */
    private static final int GPS_STATUS_CLOSE = 1;//没开启gps
    private static final int GPS_STATUS_OPEN_FAIL = 2;//gps开了但是获取不到位置信息
    private static final int GPS_STATUS_OPEN_SUCCESS = 3;//gps开启了并且获取到位置信息

    /**
     * 获取百度定位字符串
     */
    public static String getGPSLocationStr(Context context, String key) {
        // Resolves the singleton for this context and returns whatever string it holds for the
        // given key; no new location request is started.
        return GpsLocByBaiduSDK.getInstance(context).getGPSLocationStr(key);
    }

    /**
     * Results arrive as varargs in the form GpsLocByBaiduSDK delivers them. On the no-permission
     * path of requestLocation the callback is invoked with zero arguments, so implementations must
     * handle an empty array.
     */
    public interface ILocationCallBack {
        void onPostExecuteCallBack(Object... results);
    }

    /**
     * prefrBI为true时直接回调getGPSLocationStrForPlugin的结果，否则发起定位请求
     */
    public static void requestLocation(final Context context, final ILocationCallBack callback, boolean prefrBI) {
        // When prefrBI is true, the cached plugin string is returned synchronously and no
        // permission check or new request is made.
        if (prefrBI) {
            String locStr = GpsLocByBaiduSDK.getInstance(context).getGPSLocationStrForPlugin();
            callback.onPostExecuteCallBack(locStr);
            DebugLog.d(TAG,"requestLocation, preferBI: " ,locStr);
        } else {
            // Only fine location is checked here, so a caller holding only coarse permission takes
            // this early exit and gets an empty callback instead of a request.
            if (!PermissionUtil.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DebugLog.d(TAG, "requestLocation no location permission , return");
                callback.onPostExecuteCallBack();
                return;
            }
            try {
                GpsLocByBaiduSDK locObj = GpsLocByBaiduSDK.getInstance(context);
                // The forwarding callback is registered before requestMyLoc so it is in place when
                // the result is delivered; the null check lets a caller fire a request without a
                // callback.
                locObj.setmAbsOnAnyTimeCallBack(new GpsLocByBaiduSDK.Callback() {
                    @Override
                    public void onPostExecuteCallBack(Object... results) {
                        if (callback != null) {
                            callback.onPostExecuteCallBack(results);
                        }
                    }
                });
                // The string passed to requestMyLoc tags which entry point issued the request.
                locObj.requestMyLoc("LocationHelper_preferBI");
            } catch (Exception e) {
                // Outside debug builds a failure here is swallowed without output, and the
                // caller's callback is not invoked.
                if (DebugLog.isDebug()) {
                    ExceptionUtils.printStackTrace(e);
                }
            }
        }
    }

    public static void requestLocation(Context context, final ILocationCallBack callback) {
        try {
            GpsLocByBaiduSDK myLoc = GpsLocByBaiduSDK.getInstance(context);
            // This uses setBDLocationListener, while requestLocationForOnce uses
            // addBDLocationListener; otherwise the two methods are identical.
            myLoc.setBDLocationListener(new GpsLocByBaiduSDK.BDLocationCallback() {
                @Override
                public void onPostExecuteCallBack(Object... results) {
                    // Catching Throwable keeps an exception thrown by the caller's callback from
                    // propagating back into GpsLocByBaiduSDK's delivery code.
                    try {
                        if (callback != null) {
                            callback.onPostExecuteCallBack(results);
                        }
                    } catch (Throwable throwable) {
                        ExceptionUtils.printStackTrace(throwable);
                    }
                }
            });
            myLoc.requestMyLoc("LocationHelper_requestLocation");
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }

    }


    public static void requestLocationForOnce(Context context, final ILocationCallBack callback) {
        try {
            GpsLocByBaiduSDK myLoc = GpsLocByBaiduSDK.getInstance(context);
            myLoc.addBDLocationListener(new GpsLocByBaiduSDK.BDLocationCallback() {
                @Override
                public void onPostExecuteCallBack(Object... results) {
                    try {
                        if (callback != null) {
                            callback.onPostExecuteCallBack(results);
                        }
                    } catch (Throwable throwable) {
                        ExceptionUtils.printStackTrace(throwable);
                    }
                }
            });
            myLoc.requestMyLoc("LocationHelper_requestLocationForOnce");
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }

    }

    /**
     * 手机GPS是否开启
     */
    public static boolean isGPSOpenOnly(Context ctx) {
        // Checks the GPS provider alone, with no permission check. A null context, a missing
        // service or an exception all yield false.
        if (ctx == null) {
            return false;
        }
        boolean result = false;
        try {
            LocationManager lm = ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
            if (lm != null) {
                result = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        return result;
    }

    /**
     * 手机A-GPS是否开启
     */
    public static boolean isAGPSOpen(Context ctx) {
        if (ctx == null) {
            return false;
        }
        boolean result = false;
        try {
            LocationManager lm = ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
            if (lm != null) {
                // Checks the network provider, not GPS.
                result = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        return result;
    }

    /**
     * 跳转到系统Gps设置界面
     */
    public static void jumpToSystemGpsSetting(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            // If no activity handles the intent, or the start fails, the exception is caught and
            // printed and the call returns normally.
            ctx.startActivity(settingIntent);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * 跳转到系统Gps设置界面
     *
     * @param activity 需要回调结果的activity实例
     */
    public static void jumpToSystemGpsSettingForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            // The settings screen's result returns to the activity's onActivityResult under
            // requestCode.
            activity.startActivityForResult(settingIntent, requestCode);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * 跳转到本APP Gps设置界面
     */
    public static void jumpToAppGpsSetting(Context ctx) {
        if (ctx == null) {
            return;
        }
        String packageName = ctx.getPackageName();
        // Delegates with this app's own package name, so the same null and empty checks apply.
        jumpToCustomAppGpsSetting(ctx, packageName);
    }

    /**
     * 跳转到某APP Gps设置界面，|packageName|-App对应的包名
     */
    public static void jumpToCustomAppGpsSetting(Context ctx, String packageName) {
        if ((ctx == null) || TextUtils.isEmpty(packageName)) {
            return;
        }

        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the app; for example,
        // "a.b" becomes "package:a.b".
        settingIntent.setData(Uri.parse("package:" + packageName));
        try {
            ctx.startActivity(settingIntent);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * 跳转到本APP Gps设置界面，通过startActivityForResult来实现跳转
     */
    public static void jumpToAppGpsSettingForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        jumpToCustomAppGpsSettingForResult(activity, packageName, requestCode);
    }

    /**
     * 跳转到某APP Gps设置界面，通过startActivityForResult来实现跳转
     */
    public static void jumpToCustomAppGpsSettingForResult(Activity activity, String packageName, int requestCode) {
        if ((activity == null) || TextUtils.isEmpty(packageName)) {
            return;
        }

        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingIntent.setData(Uri.parse("package:" + packageName));
        try {
            activity.startActivityForResult(settingIntent, requestCode);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * 是否具有GPS定位权限
     *
     * @return 是否具有
     */
    public static boolean hasLocationPermission(Context ctx) {
        // Either fine or coarse permission is enough, checked against the application context; the
        // context argument must not be null.
        boolean fine_permission = PermissionUtil.hasSelfPermission(ctx.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse_permission = PermissionUtil.hasSelfPermission(ctx.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return fine_permission || coarse_permission;
    }

    /**
     * 获取GPS状态，未开启，开启失败（没有位置信息），开启成功
     */
    public static int getGpsState(Context context, String gpsString) {
        // Worked cases: if no provider is usable, the result is 1; with a provider on and
        // gpsString "" or "0.0,0.0", the result is 2; with "1.5,2.5", the result is 3.
        boolean isGpsEnabled = isGpsOPen(context);
        if (!isGpsEnabled) {
            return GPS_STATUS_CLOSE;
        }
        // This is an exact string match, so other zero forms such as "0,0" fall through to
        // success.
        if (TextUtils.isEmpty(gpsString) || "0.0,0.0".equals(gpsString)) {
            return GPS_STATUS_OPEN_FAIL;
        }
        return GPS_STATUS_OPEN_SUCCESS;
    }

    /**
     * 获取GPS是否开启，检查GPS和网络的可用性
     */
    public static boolean isGpsOPen(Context context) {
        boolean isOpen = false;
        try {
            // A null context throws here, is caught by the Throwable handler, and the method
            // returns false.
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean requiredPermission = PermissionUtil.hasSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            boolean approximatePermission = PermissionUtil.hasSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            boolean gps_i = false;
            boolean network_i = false;
            if (locationManager != null) {
                // With fine permission, either provider counts. With only coarse permission, only
                // the network provider is queried. With neither, both flags stay false and the
                // result is false.
                if (requiredPermission) {
                    gps_i = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_i = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } else if (approximatePermission) {
                    network_i = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            }
            isOpen = gps_i || network_i;
        } catch (Throwable e) {
            ExceptionUtils.printStackTrace(e);
        }
        return isOpen;
    }
}
