package com.iqiyi.commom.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.sharepreference.QiyiPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drops a message that already came: the ids of the last messages are kept in the push
 * preferences, so a message that reaches the device through two channels is handed on once.
 */
public class MessageFilterManager {

    private static final int MAX_IDS = 50;
    private static final String SEPARATOR = ",";
    private static final MessageFilterManager INSTANCE = new MessageFilterManager();

    private MessageFilterManager() {
    }

    public static MessageFilterManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when a message with this id came before; the id is remembered otherwise. A message
     * without id is never filtered.
     */
    public synchronized boolean filterMessage(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String saved = QiyiPrefUtils.getSaveMessageId(context);
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            ids.addAll(Arrays.asList(saved.split(SEPARATOR)));
        }
        if (ids.contains(id)) {
            return true;
        }
        ids.add(id);
        while (ids.size() > MAX_IDS) {
            ids.remove(0);
        }
        QiyiPrefUtils.setSaveMessageId(context, TextUtils.join(SEPARATOR, ids));
        return false;
    }
}
