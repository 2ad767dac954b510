/*
 * Runs in the process that hosts the implementations and executes calls sent by other processes
 * through the IPCable binder interface. Each call names an implementation class, a method name and
 * parameter types; the method is found by reflection and invoked on one cached instance per class.
 * invoke returns the result to the caller in an IPCInvokeResult. invokeAsync instead swaps the
 * trailing callback key for a local ICallback that sends the result back through the caller's
 * IPCCallback binder. All callers share one instance, created lazily through the holder class.
 */
package com.iqiyi.cable;

import android.os.RemoteException;
import android.text.TextUtils;

import com.iqiyi.cable.util.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实际代理接口的类，存在于Cable的宿主app进程中，其余进程调用到这里来。
 * <p>
 * 单例
 */
class CableBridge extends IPCable.Stub {

    private static final String TAG = "Bridge";

    /**
     * One instance per implementation class, shared by every caller of the bridge and made on
     * first use with the no-argument constructor.
     */
    private final static Map<Class<?>, Object> INSTANCE_CACHE = new ConcurrentHashMap<>();

    private static class SingletonHolder {
        private static CableBridge sInstance = new CableBridge();
    }

    static CableBridge getInstance() {
        return SingletonHolder.sInstance;
    }

    private CableBridge() {
    }

    /**
     * 同步调用，IPCable接口方法，可能在多线程下运行，需要考虑线程安全。本方法在IPC调用线程运行。
     */
    @Override
    public IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException {
        // Both an invalid invocation and any reflection failure give a null result;
        // CableInvokeHandler.invokeSync turns that into the default value of the method's return
        // type.
        if (checkIPCInvocation(invocation)) {
            IPCInvokeResult invocationResult = null;
            try {
                String methodName = invocation.getMethodName();
                Class<?> implClass = invocation.getImplClasss();
                Object implInstance = getImplInstance(implClass);
                // getMethod finds only public methods, matched on the exact parameter types the
                // caller sent.
                Method method = implClass.getMethod(methodName, invocation.getParameterTypes());
                Object reuslt = method.invoke(implInstance, invocation.getParameters());
                invocationResult = new IPCInvokeResult(reuslt, implClass.getName(), methodName);
            } catch (Exception e) {
                LogUtils.e(TAG, "invoke err %s", e);
            }
            return invocationResult;
        }
        return null;
    }


    /**
     * 异步调用，IPCable接口方法，从IPC线程池中调用到这里，可能在多线程下运行，同时又是异步调用，调用方法返回void，然后通过回调接口callback返回最终结果，此方法本身不需要考虑线程安全
     * <p>
     * 本方法运行在非UI线程
     * <p>
     * 异步调用要传递一个IPC回调binder，通过这个回调接口，完成同步调用的正常流程
     * 本接口拦截最后的外部callback，封装成为内部ICallback，完成调用
     * 此回调接口在对方进程的默认线程（主线程）还原为原始调用时传入的外部callback
     * 外部回调会在当前进程里面的主线程（默认）回调传入的callback对象。
     */
    @Override
    public void invokeAsync(IPCInvocation invocation) throws RemoteException {
        // Without a callback binder no result can be sent back, so the call is only logged and
        // dropped.
        if (invocation.getCallbackBinder() != null) {
            final IPCCallback callback = IPCCallback.Stub.asInterface(invocation.getCallbackBinder());
            if (checkIPCInvocation(invocation)) {
                try {
                    Class<?> implClasss = invocation.getImplClasss();
                    final String implClassName = implClasss.getName();
                    final String methodName = invocation.getMethodName();
                    final String methodTag = implClassName + "." + methodName;
                    Object[] parameters = invocation.getParameters();

                    // The caller replaced its callback with the callback's hash code before
                    // sending, so the last parameter arrives as a boxed int; it is kept so the
                    // reply can be matched to the waiting callback.
                    final int callbackHashCode = (int) parameters[parameters.length - 1];
                    Object implInstance = getImplInstance(implClasss);
                    Method method = implClasss.getMethod(methodName, invocation.getParameterTypes());
                    // 调用到方法参数列表，最后封装一个IPCallback对象，交给被代理的接口实现类，完成最终回调
                    parameters[parameters.length - 1] = new ICallback<Object>() {
                        @Override
                        public void callback(Object result) {
                            try {
                                IPCCallbackResult callbackResult = new IPCCallbackResult(callbackHashCode, result, methodTag);
                                callback.callback(callbackResult);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "callback err %s", e);
                            }
                        }
                    };

                    method.invoke(implInstance, parameters);
                } catch (Exception e) {
                    LogUtils.e(TAG, "invokeAsync err %s", e);
                    // A reflection or invocation failure is reported to the calling process as a
                    // null callback result, so that side is not left waiting.
                    callback.callback(null);
                }
            } else {
                callback.callback(null);
            }
        } else {
            LogUtils.e(TAG, "isNotAsyncInvocation %s", invocation);
        }
    }

    /**
     * 获取实际代理接口的实现类，且CableBridge与实现类是一对一的
     */
    private synchronized Object getImplInstance(Class<?> implClass) throws InstantiationException, IllegalAccessException {
        Object implInstance;
        if (INSTANCE_CACHE.containsKey(implClass)) {
            implInstance = INSTANCE_CACHE.get(implClass);
        } else {
            implInstance = implClass.newInstance();
            INSTANCE_CACHE.put(implClass, implInstance);
        }
        return implInstance;
    }

    /**
     * 检查调用信息是否完整：调用对象、实现类和方法名都不能为空
     */
    private boolean checkIPCInvocation(IPCInvocation invocation) {
        if (invocation == null) {
            LogUtils.w(TAG, "invocation null");
            return false;
        }
        if (invocation.getImplClasss() == null) {
            LogUtils.w(TAG, "mImplClass null");
            return false;
        }
        if (TextUtils.isEmpty(invocation.getMethodName())) {
            LogUtils.w(TAG, "mMethodName null");
            return false;
        }
        return true;
    }

}
