package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.content.Intent;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.IMService;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;

/**
 * The IM SDK: init takes the app's configuration, points the connector at the configured host,
 * starts IMService and tells the app (IMBinder's ImServiceCallback) that the SDK is ready. Until
 * then the configuration is the default one.
 */
public enum HCSDK {
    INSTANCE;

    private volatile Context context;
    private volatile HCConfig config = new HCConfig();

    public static HCSDK getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, HCConfig config) {
        Context appContext = context.getApplicationContext();
        INSTANCE.context = appContext;
        INSTANCE.config = config;
        L.setDebug(config.isDebuggerEnable());
        if (config.getHostMap() != null && !config.getHostMap().isEmpty()) {
            HCPrefUtils.setHost(appContext, config.getHostMap());
        }
        QuillHelper.init(appContext);
        Connector.INSTANCE.init(appContext, DomainManager.getInstance().connector(), config.isDebuggerEnable());
        Connector.INSTANCE.setQimMessageListener(IMService.getImBinder());
        Connector.INSTANCE.setConnectorCallback(HCLogin.INSTANCE);
        appContext.startService(new Intent(appContext, IMService.class));
        IMService.getImBinder().notifyInitComplete();
    }

    public HCConfig getConfig() {
        return config;
    }

    public Context getSDKContext() {
        return context;
    }
}
