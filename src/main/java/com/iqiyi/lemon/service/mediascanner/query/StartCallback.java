/*
 * Declares a single no-argument OnStart callback.
 */
package com.iqiyi.lemon.service.mediascanner.query;

public interface StartCallback
{
    void OnStart();
}
