/*
 * Android service that, when created, binds to the IM SDK's IMService and registers itself as both
 * SDK callback receivers. The receivers are only set once the connection completes. Of the
 * callbacks, only message receipt does any work: it notifies LemonIMService, which broadcasts an
 * event. The other callbacks return fixed values or do nothing.
 */
package com.iqiyi.lemon.service.im;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.service.IMBinder;
import com.iqiyi.hcim.service.IMService;

import java.util.List;

public class ClientService extends Service implements IMBinder.ImCallback, IMBinder.ImNewFeatureCallback {

    /**
     * Null until the connection completes and again after a disconnect.
     */
    IMBinder mImBinder;

    public void onCreate() {
        // BIND_AUTO_CREATE creates IMService if it is not already running. Registration happens in
        // onServiceConnected, so callbacks cannot arrive before the binder exists.
        bindService(new Intent(this, IMService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mImBinder = ((IMBinder) iBinder);
                mImBinder.setImCallback(ClientService.this);
                mImBinder.setImNewFeatureCallback(ClientService.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mImBinder = null;
            }
        }, BIND_AUTO_CREATE);
    }

    @Override
    public void onUserConflict() {

    }

    @Override
    public boolean onMessageReceive(BaseMessage baseMessage) {
        // The message object is not forwarded, so listeners learn only that something arrived.
        LemonIMService.getInstance().onReceiveMessage();

        return true;
    }

    @Override
    public boolean onNoticeReceive(BaseNotice baseNotice) {

        return true;
    }

    @Override
    public boolean onCommandReceive(BaseCommand baseCommand) {

        return true;
    }

    @Override
    public void onMessageSent(BaseMessage baseMessage) {

    }

    @Override
    public void onMessageAckReceive(String messageId) {

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // A null binder means no component can bind to this service; it runs only when started, as
        // LemonIMService does.
        return null;
    }

    @Override
    public void onErrorReceive(BaseError baseError) {

    }

    @Override
    public List<BaseMessage> getSortedSendingMessages() {
        return null;
    }

    @Override
    public boolean isMessageSent(String messageId) {

        return false;
    }
}
