/*
 * Process-wide singleton that binds a non-host process to HostService and forwards requests over
 * the resulting binder. connectToHostProcess starts and binds the service. onServiceConnected
 * stores the proxy and the connection, notifies the listener and registers a death recipient.
 * mAidl and mAidlConn are the shared connection state, set together and cleared together by
 * disConnectHostProcess, binderDied or onServiceDisconnected. When the host dies, the death
 * recipient rebinds, bounded by sMaxReconnectTimes.
 */
package org.velreren.video.module.icommunication.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.InteractTool;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl;

/**
 * HostService的包装类,用于与HostService进行绑定或解绑
 */
public class HostServiceManager {

    private static final String TAG = "BaseCommunication";
    //失败重连的最大次数
    public static int sMaxReconnectTimes = 5;

    /**
     * Number of rebinds made after host deaths. It is only ever incremented, so the limit covers
     * the whole life of the singleton, not each disconnect.
     */
    private int mCurrentRetryTimes = 0;


    /**
     * The holder class is initialised on first call, which gives lazy, thread-safe creation
     * through class loading.
     */
    public static HostServiceManager getInstance() {
        return HostServiceManagerHolder.INSTANCE;
    }

    public interface IBindHostServiceListener {
        void onSuccess();
    }

    private static class HostServiceManagerHolder {
        private static final HostServiceManager INSTANCE = new HostServiceManager();
    }


    /**
     * Volatile so that callers on other threads see the values written by the connection
     * callbacks.
     */
    private volatile ModuleManagerAidl mAidl = null;
    private volatile ServiceConnection mAidlConn = null;

    /**
     * Both fields are needed because they are set and cleared as a pair; either one being null
     * means there is no usable connection.
     */
    public boolean checkHostServiceContected() {
        return (mAidl != null && mAidlConn != null);
    }

    /**
     * 将当前进程绑定到HostService,会先启动HostService,然后再与其进行绑定
     */
    public void connectToHostProcess(IBindHostServiceListener mListener) {
        
        // In a process where isHostProcess holds, nothing is bound and the listener is never
        // called.
        if(ModuleManager.getInstance().isHostProcess()) {
            return;
        }

        // When already connected, the listener is not called either; only a new bind reports
        // success.
        if(!checkHostServiceContected()) {
            bindToHostProcess(mListener);
        }
    }

    public void disConnectHostProcess() {
        if (mAidl != null && mAidlConn != null) {
            // Unlinks before unbinding so a later host death does not fire binderDied and start a
            // reconnect after a deliberate disconnect.
            mAidl.asBinder().unlinkToDeath(mDeathRecipient, 0);
            ModuleManager.getInstance().getGlobalContext().unbindService(mAidlConn);

            mAidl = null;
            mAidlConn = null;
        }
    }

    /**
     * binderDied is synchronized on this recipient object, and onServiceDisconnected locks the
     * same object, so their cleanups of the shared fields cannot interleave.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public synchronized void binderDied() {
            DebugLog.v(TAG, "bindToHostProcess host process die...");
            //解除原有死亡接收通知
            if (mAidl != null) {
                mAidl.asBinder().unlinkToDeath(this, 0);
            }
            if (mAidlConn != null) {
                ModuleManager.getInstance().getGlobalContext().unbindService(mAidlConn);
            }
            mAidl = null;
            mAidlConn = null;

            //尝试重新连接host_service,最多尝试sMaxReconnectTimes次
            if (mCurrentRetryTimes < sMaxReconnectTimes) {
                mCurrentRetryTimes++;
                DebugLog.v(TAG, "bindToHostProcess host process die, try to reconnect to host service, retry_time=" + mCurrentRetryTimes);
                // The rebind passes no listener, so nobody is notified when the reconnection
                // succeeds.
                bindToHostProcess(null);
            }
        }
    };

    private void bindToHostProcess(IBindHostServiceListener mListener) {
        if (DebugLog.isDebug()) {
            DebugLog.v(TAG, "bindToHostProcess and processName:", ModuleManager.getInstance().getProcessName());
        }

        Context context = ModuleManager.getInstance().getGlobalContext();
        // Without a global context, the error is reported and no bind is attempted; the listener
        // is not called.
        if (context == null) {
            InteractTool.reportBizError(new RuntimeException("context is null"), "HostServiceManager#bindToHostProcess");
            return;
        }

        final Intent intent = new Intent(context, HostService.class);
        final ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DebugLog.v(TAG, "bindToHostProcess->onServiceConnected..");

                mAidl = ModuleManagerAidl.Stub.asInterface(service);
                // The connection is kept so that the same object can be passed to unbindService
                // later.
                mAidlConn = this;

                // The listener runs before linkToDeath, so the connection is already usable when
                // it is notified.
                if (mListener != null) {
                    mListener.onSuccess();
                }

                try {
                    service.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    DebugLog.e(TAG, "error=", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DebugLog.v(TAG, "bindToHostProcess->onServiceDisconnected..");

                // No retry here. The binding is released so that only one stays registered.
                synchronized (mDeathRecipient) {
                    // Clears state only if this connection is still the current one, so a stale
                    // connection from an earlier bind cannot wipe a newer one.
                    if (mAidlConn == this) {
                        ModuleManager.getInstance().getGlobalContext().unbindService(this);
                        mAidl = null;
                        mAidlConn = null;
                    }
                }
            }
        };
        
        try {
            // Starting the service before binding keeps it running independently of this binding.
            // A failure is logged and the bind is still attempted.
            ModuleManager.getInstance().getGlobalContext().startService(intent);
        } catch (Exception e) {
            DebugLog.e(TAG, "error=", e);
        }
        try {
            // BIND_AUTO_CREATE creates the service if it is not running. The result arrives later
            // in onServiceConnected, not on return.
            ModuleManager.getInstance().getGlobalContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DebugLog.e(TAG, "error=", e);
        }
    }

    public synchronized <V extends ModuleBean> void sendDataToModule(IPCRequest<V> mRequest) {
        // Reads the volatile field once, so a concurrent clear cannot null it between the check
        // and the call.
        ModuleManagerAidl aidl = mAidl;
        if (aidl != null) {
            try {
                aidl.sendDataToModule(mRequest);
            } catch (RemoteException e) {
                DebugLog.e(TAG, "error=", e);
            }
        }
    }

    /**
     * Returns null when there is no connection or the remote call throws, so callers must handle a
     * null response.
     */
    public synchronized <V extends ModuleBean> IPCResponse getDataFromModule(IPCRequest<V> mRequest) {
        ModuleManagerAidl aidl = mAidl;
        if (aidl != null) {
            try {
                return aidl.getDataFromModule(mRequest);
            } catch (RemoteException e) {
                DebugLog.e(TAG, "error=", e);
            }
        }

        return null;
    }
}
