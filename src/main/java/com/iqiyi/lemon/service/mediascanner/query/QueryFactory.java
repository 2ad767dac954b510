/*
 * Builds a new query for a MediaScannerService.QueryType: AlbumInfo gives AlbumInfoDBQuery and
 * MediaFile gives MediaFileDBQuery.
 */
package com.iqiyi.lemon.service.mediascanner.query;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;

public class QueryFactory
{
    private static final String TAG = QueryFactory.class.getCanonicalName();

    public static BasicQuery createQuery(MediaScannerService.QueryType type)
    {
        switch (type)
        {
            case AlbumInfo:
                return new AlbumInfoDBQuery();
            case MediaFile:
                return new MediaFileDBQuery();
            // Any other type is logged and yields null, which callers must check.
            default:
                QiyiLog.d(TAG, ": invalid query type !");
                return null;
        }
    }
}
