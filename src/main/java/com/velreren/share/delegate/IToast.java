/*
 * The app's text display hook; ToastUtils calls it when one is configured.
 */
package com.velreren.share.delegate;

public interface IToast {
    void defaultToast(String text);
}
