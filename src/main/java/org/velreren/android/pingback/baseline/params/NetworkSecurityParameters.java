/*
 * Adds the base library's network security parameters to a pingback, one entry per key, and keeps
 * any value the pingback already has under that key.
 */
package org.velreren.android.pingback.baseline.params;

import android.content.Context;

import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.context.utils.UrlAppendCommonParamTool;

/**
 * The network security parameters of the base library.
 */
public class NetworkSecurityParameters implements PingbackParameterAppender {

    @Override
    public void appendParameter(Pingback pingback) {
        Context context = PingbackContextHolder.getContext();
        // Without a context, getNetworkSecurityParams cannot be called, so the pingback goes on
        // without these parameters.
        if (context == null) {
            return;
        }
        for (Map.Entry<String, String> entry : UrlAppendCommonParamTool.getNetworkSecurityParams(context).entrySet()) {
            pingback.addParamIfNotContains(entry.getKey(), entry.getValue());
        }
    }
}
