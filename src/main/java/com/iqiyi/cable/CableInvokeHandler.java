/*
 * Forwards calls made on a Cable proxy to the process that hosts the implementation. A call is
 * asynchronous when its last argument is an ICallback and it returns void. Such a call runs on a
 * background thread, and the proxy returns null at once. Every other call blocks until the bridge
 * answers. Both paths get the bridge binder for the process name from a static cache, or else
 * query CableProvider and then cache it with a death link. Async callbacks wait in a static table
 * under their hash code until dispatchCallback runs them on the UI thread. When the result is
 * null, dispatchCallback substitutes a default value.
 */
package com.iqiyi.cable;

import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.iqiyi.cable.util.LogUtils;
import com.iqiyi.cable.util.ThreadUtils;
import com.iqiyi.cable.util.TraceUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InvocationHandler的处理类，这里发起了所有的IPC调用。
 * <p>
 * 非单例，每个被Cable代理的接口实现类Class，在每个进程中只存在一份，并且可以和不同接口合作。那么对应一个Cable代理，同时对应一个私有的CableInvokeHandler
 */
class CableInvokeHandler implements InvocationHandler {

    private static final String TAG = "Handler";

    /**
     * 共享一个bridge，其中大概做了以下的事情
     * binder.linkToDeath()
     * 连接被清除的时候释放这个binder
     */
    private static final Map<String, IBinder> BINDER_CACHE = new HashMap<>();
    /**
     * 所有当前等待响应的回调接口的引用
     * <p>
     * 公用一个，因为是每个不同的进程内，而回调都拿到这里来处理的一样的。
     */
    private static final SparseArray<List<ICallback>> CALLBACK_REFERENCES = new SparseArray<>();

    private final String mProcessName;
    private final Class<?> mImplClass;

    CableInvokeHandler(String processName, Class<?> implClass) {
        this.mProcessName = processName;
        this.mImplClass = implClass;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        // The args array goes to the background thread as is; invokeAsync later overwrites its
        // last element with the callback key.
        if (isAsyncInvocation(args, method)) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    invokeAsync(method, args);
                }
            }, "Cable_invokeAsync");
            return null;
        } else {
            return invokeSync(method, args);
        }
    }

    /**
     * 是否是异步调用，如果方法头有ICallback参数，并且方法返回值是void，则认为是异步调用
     */
    private boolean isAsyncInvocation(Object[] args, Method method) {
        // Example: void load(String id, ICallback<User> cb) called with a non-null cb is async;
        // the same method called with cb null is sync, because instanceof fails for null; a method
        // returning boolean is always sync.
        return args != null && args.length > 0
                && (args[args.length - 1] instanceof ICallback)
                && method.getReturnType() == void.class;
    }

    /**
     * 异步调用，调用的进程内可能存在多个，因此是多线程调用，异步调用本身不需要考虑线程安全
     * <p>
     * 可能在多线程调用，并且是异步调用，invokeAsync与invokeSync并不存在交叉调用。
     * <p>
     * Cable通过IPC返回的最终结果，在当前进程仍然是个内部结构。当前进程的处理类，最终要将外部调用时传入的callback回调出去，同样在UI线程。
     */
    private void invokeAsync(Method method, Object[] args) {
        final String methodName = method.getName();
        final String methodTag = mImplClass.getName() + "." + methodName;

        // 在当前进程内，拿到客户端传递进来的回调接口对象
        final ICallback callback = (ICallback) args[args.length - 1];
        // The callback is registered before the IPC call, so the reply, which carries only this
        // hash code, can find it.
        int callbackHashCode = callback.hashCode();
        // 缓存这个回调的引用，由于IPC调用到了其它进程，后面回调出来还是要在这里回调，因此不能立刻释放，临时缓存起来
        addCallbackReference(callbackHashCode, callback);

        IBinder bridge = getBinder();
        if (bridge == null) {
            LogUtils.w(TAG, "invokeAsync binder null, %s", mProcessName);
            // Even with no bridge, the caller's callback still fires, with the default value for
            // its result type.
            dispatchCallback(callbackHashCode, null, methodTag);
        } else {
            IPCable ipcable = IPCable.Stub.asInterface(bridge);

            // Only the integer key crosses the process boundary, and CableBridge reads it back
            // from the last parameter; CableCallback is passed as the path for the reply.
            args[args.length - 1] = callbackHashCode;
            IPCInvocation invocation = IPCInvocation.obtain(mImplClass, methodName, args,
                    method.getParameterTypes(), CableCallback.getInstance());
            TraceUtils.beginSection("invokeAsync " + methodTag);
            try {
                ipcable.invokeAsync(invocation);
            } catch (Exception e) {
                LogUtils.e(TAG, "invokeAsync err %s\n%s", e, invocation);
                dispatchCallback(callbackHashCode, null, methodTag);
            } finally {
                TraceUtils.endSection();
                // The invocation is released in every case and must not be used afterwards.
                invocation.release();
            }
        }
    }

    /**
     * Reads the type argument of the first interface declared by the callback's class. Example: an
     * anonymous ICallback<List<String>> gives List.class and ICallback<String> gives String.class;
     * a raw ICallback gives Object.class.
     */
    private static Class<?> getCallbackResultType(ICallback<?> callback) {
        Type[] genericInterfaces = callback.getClass().getGenericInterfaces();
        if (genericInterfaces != null && genericInterfaces.length > 0) {
            Type genericInterface = genericInterfaces[0];
            if (genericInterface instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) genericInterface;
                Type[] genericTypes = parameterizedType.getActualTypeArguments();
                if (genericTypes != null && genericTypes.length > 0) {
                    if (genericTypes[0] instanceof ParameterizedType) {
                        ParameterizedType genericType = (ParameterizedType) genericTypes[0];
                        return (Class) genericType.getRawType();
                    } else {
                        return (Class) genericTypes[0];
                    }
                }
            }
        }
        return Object.class;
    }

    private static void addCallbackReference(int callbackHashCode, ICallback callback) {
        // 当前正在等待响应的回调接口的数量
        synchronized (CALLBACK_REFERENCES) {
            List<ICallback> callbacks = CALLBACK_REFERENCES.get(callbackHashCode);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                CALLBACK_REFERENCES.put(callbackHashCode, callbacks);
            }
            callbacks.add(callback);
        }
    }

    /**
     * Once a key's list is empty the key is removed, so the table holds only calls still waiting.
     */
    private static ICallback removeCallbackReference(int callbackHashCode) {
        synchronized (CALLBACK_REFERENCES) {
            List<ICallback> callbacks = CALLBACK_REFERENCES.get(callbackHashCode);
            if (callbacks != null && !callbacks.isEmpty()) {
                ICallback callback = callbacks.remove(0);
                if (callbacks.isEmpty()) {
                    CALLBACK_REFERENCES.remove(callbackHashCode);
                }
                return callback;
            }
        }
        return null;
    }

    /**
     * A null result is replaced by the default for the callback's type. For ICallback<String> that
     * is "". For ICallback<Boolean> it is null, because Boolean.class is not primitive. An unknown
     * hash code is only logged.
     */
    static void dispatchCallback(int callbackHashCode, Object result, String methodTag) {
        final ICallback callback = removeCallbackReference(callbackHashCode);
        if (callback != null) {
            if (result == null) {
                result = getDefaultValue(getCallbackResultType(callback));
            }
            final Object finalResult = result;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(finalResult);
                }
            });


        } else {
            LogUtils.e(TAG, "mCallback null %s", methodTag);
        }
    }

    /**
     * 同步调用，本方法在多线程调用，同步调用的进程内可能存在多个，因此是多线程调用，这个同步调用也没加锁
     * <p>
     * 本地同步调用，直接阻塞到IPC binder返回结果
     */
    private Object invokeSync(Method method, Object[] args) {
        IBinder bridge = getBinder();
        if (bridge == null) {
            LogUtils.w(TAG, "invokeSync binder null, %s", mProcessName);
            return getDefaultValue(method.getReturnType());
        } else {
            final String methodName = method.getName();
            final String methodTag = mImplClass.getName() + "." + methodName;
            IPCable ipcable = IPCable.Stub.asInterface(bridge);
            // 代理接口方法参数生成出来的invocation
            IPCInvocation invocation = IPCInvocation.obtain(mImplClass, methodName, args, method.getParameterTypes());
            // 同步调用，得到结果
            IPCInvokeResult invocationResult = null;

            TraceUtils.beginSection("invokeSync " + methodTag);
            try {
                invocationResult = ipcable.invoke(invocation);
            } catch (Exception e) {
                LogUtils.e(TAG, "invokeSync err %s\n%s", e, invocation);
            } finally {
                TraceUtils.endSection();
                invocation.release();
            }

            // A void method returns null even when the bridge sent a result back.
            if (method.getReturnType() == void.class) {
                return null;
            } else if (invocationResult == null || invocationResult.getResult() == null) {
                LogUtils.w(TAG, "invocationResult null, %s", methodTag);
                return getDefaultValue(method.getReturnType());
            }

            // 后面拿到结果之后，没有什么特殊处理了。这里就相当于临时生成了此方法的结果，先返回
            return invocationResult.getResult();
        }
    }

    /**
     * 返回一个类型的默认值
     */
    private static Object getDefaultValue(Class<?> returnType) {
        // Example: int.class reaches the last primitive branch and gives Integer 0, and
        // int[].class gives a new int[0].
        if (returnType.isPrimitive()) {
            if (returnType == void.class) {
                return null;
            } else if (returnType == boolean.class) {
                return false;
            } else if (returnType == long.class) {
                return 0L;
            } else if (returnType == double.class) {
                return 0d;
            } else if (returnType == float.class) {
                return 0f;
            } else if (returnType == char.class) {
                return (char) 0;
            } else if (returnType == byte.class) {
                return (byte) 0;
            } else if (returnType == short.class) {
                return (short) 0;
            } else {
                return 0;
            }
        } else if (returnType == Void.class || returnType == Object.class) {
            return null;
        } else if (returnType == String.class) {
            return "";
        } else if (returnType.isArray()) {
            return Array.newInstance(returnType.getComponentType(), 0);
        } else {
            return null;
        }
    }

    /**
     * The cache comes first; a miss queries the provider, and only a live binder returned from
     * there is cached.
     */
    private IBinder getBinder() {
        IBinder binder = getBinderFromCache();
        if (binder == null) {// slow path
            binder = getBinderFromProvider();
            if (binder != null) {
                putBinderToCache(binder);
            }
        }

        return binder;
    }

    private IBinder getBinderFromProvider() {
        LogUtils.d(TAG, "getBinderFromProvider");
        IBinder binder = null;
        TraceUtils.beginSection("getBinder " + mProcessName);
        // 开始进行provider交互
        Cursor cursor = null;
        try {
            // The binder is read from the cursor's extras by CableBridgeCursor.getBridge; the
            // cursor is closed on every path.
            cursor = Cable.getAppContext().getContentResolver().query(CableProvider.getUri(mProcessName),
                    null, null, null, null);
            if (cursor != null) {
                binder = CableBridgeCursor.getBridge(cursor);
            } else {
                LogUtils.e(TAG, "getBinderFromProvider null");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "call CableProvider %s", e);
        } finally {
            TraceUtils.endSection();
            if (cursor != null) {
                cursor.close();
            }
        }
        return binder;
    }

    private IBinder getBinderFromCache() {
        // The unlocked containsKey is a quick check that is repeated under the lock; a dead cached
        // binder is removed here, so getBinder queries the provider again.
        if (BINDER_CACHE.containsKey(mProcessName)) {
            synchronized (BINDER_CACHE) {
                if (BINDER_CACHE.containsKey(mProcessName)) {
                    //cached binder
                    IBinder cachedBinder = BINDER_CACHE.get(mProcessName);
                    if (isBinderAlive(cachedBinder)) {
                        LogUtils.d(TAG, "getBinderFromCache");
                        return cachedBinder;
                    } else {
                        BINDER_CACHE.remove(mProcessName);
                    }
                }
            }
        }
        return null;
    }

    private void putBinderToCache(IBinder binder) {
        // 非常明显，这里要用DeathRecipient
        if (!BINDER_CACHE.containsKey(mProcessName)) {
            synchronized (BINDER_CACHE) {
                if (!BINDER_CACHE.containsKey(mProcessName)) {
                    if (isBinderAlive(binder)) {
                        BINDER_CACHE.put(mProcessName, binder);

                        try {
                            BridgeDeathRecipient deathRecipient = new BridgeDeathRecipient(mProcessName, binder);
                            binder.linkToDeath(deathRecipient, 0);
                        } catch (RemoteException e) {
                            LogUtils.e(TAG, "linkToDeath err %s", e);
                        }
                    }
                }
            }
        }
    }

    private boolean isBinderAlive(IBinder binder) {
        return binder != null && binder.isBinderAlive();
    }

    private static class BridgeDeathRecipient implements IBinder.DeathRecipient {

        private String processName;
        private IBinder binder;

        private BridgeDeathRecipient(String processName, IBinder binder) {
            this.processName = processName;
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            LogUtils.d(TAG, "binderDied %s", processName);
            synchronized (BINDER_CACHE) {
                BINDER_CACHE.remove(processName);
            }
            binder.unlinkToDeath(this, 0);
        }
    }

}
