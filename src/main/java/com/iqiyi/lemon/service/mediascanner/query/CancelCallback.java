/*
 * Declares a single no-argument OnCancel callback.
 */
package com.iqiyi.lemon.service.mediascanner.query;

public interface CancelCallback
{
    void OnCancel();
}
