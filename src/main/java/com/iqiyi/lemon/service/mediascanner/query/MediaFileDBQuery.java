/*
 * Passes media-file results straight to the query callback without buffering. start sets the
 * status to Started and registers with AlbumAggregateService. cancel unregisters and sets
 * Canceled. A batch whose first element is an over marker delivers only that marker, unregisters
 * and marks the query Finished. Any other batch goes through filterMediaFiles, which keeps every
 * file.
 */
package com.iqiyi.lemon.service.mediascanner.query;

import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class MediaFileDBQuery extends BasicQuery
{
    private static final String TAG = MediaFileDBQuery.class.getCanonicalName();
    /**
     * Public category constant exposed for other classes.
     */
    public static final String AllFaceCategory = "MediaFileDBQuery.AllFaceCategory";

    public void onResults(List<MediaFile> result)
    {
        // 1. null or no results returned.
        if (result == null || result.isEmpty())
        {
            return;
        }

        // 2. get 1st result. check if Complete or not.
        MediaFile firstMediaFile = result.get(0);
        // 2.1 if complete, stop query, results fully returned.
        if (firstMediaFile != null && firstMediaFile.checkOverFile())
        {
            // Only the marker is delivered; any other files in the same batch are dropped.
            List<MediaFile> finishedMediaFileList = new ArrayList<>();
            finishedMediaFileList.add(firstMediaFile);
            if (mQueryCallback != null)
            {
                mQueryCallback.onResults(finishedMediaFileList);
            }
            // unregister from AlbumAggregateService
            AlbumAggregateService.getInstance().unregisterQuery(this);
            // Status changes only after the callback has received the marker.
            setStatus(QueryStatus.Finished.val);
        }
        // 2.2 if in-complete, handle it.
        else
        {
            if (mQueryCallback != null)
            {
                // The callback receives a new list holding the same files, not the service's list.
                mQueryCallback.onResults(filterMediaFiles(result));
            }
        }
    }

    @Override
    public boolean start()
    {
        setStatus(QueryStatus.Started.val);
        // register me to AlbumAggregateService
        AlbumAggregateService.getInstance().registerQuery(this);
        return true;
    }

    @Override
    public boolean cancel()
    {
        // unregister me from AlbumAggregateService
        AlbumAggregateService.getInstance().unregisterQuery(this);
        setStatus(QueryStatus.Canceled.val);
        return true;
    }

    protected List<MediaFile> filterMediaFiles(List<MediaFile> orgList)
    {
        List<MediaFile> filterList = new ArrayList<>();
        for (MediaFile file : orgList)
        {
            // no filtering: every file is kept.
            filterList.add(file);
        }
        return filterList;
    }
}
