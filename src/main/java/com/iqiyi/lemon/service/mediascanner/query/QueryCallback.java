/*
 * Generic receiver for one batch of results of type T.
 */
package com.iqiyi.lemon.service.mediascanner.query;

import java.util.List;

public interface QueryCallback<T>
{
    void onResults(List<T> result);
}
