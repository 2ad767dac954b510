package org.velreren.video.router.intent;

import android.os.Bundle;

/**
 * A router request: the url of the target page and the extras handed to it.
 */
public class QYIntent {
    private final String url;
    private final Bundle extras = new Bundle();

    public QYIntent(String url) {
        this.url = url;
    }

    public QYIntent withParams(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getExtras() {
        return extras;
    }
}
