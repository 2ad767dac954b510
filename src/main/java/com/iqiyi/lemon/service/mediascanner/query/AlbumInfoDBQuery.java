/*
 * Buffers album results in two maps, one for partial albums and one for completed ("over") albums,
 * and hands them to the query callback in batches. start sets the status to Started, registers
 * with AlbumAggregateService and schedules run on the main looper every second. While the status
 * is Started, each run drains both maps to the callback. onResults filters an incomplete batch
 * into the partial map. A batch led by an over marker finishes that album, sometimes after a
 * category lookup, and when the marker's category matches this query's category it ends the query
 * and flushes everything. Both maps are guarded by the instance lock.
 */
package com.iqiyi.lemon.service.mediascanner.query;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.lemon.service.mediascanner.ClassifierService;
import com.iqiyi.lemon.service.mediascanner.MediaInfoManager;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfoDBUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumInfoDBQuery extends BasicQuery implements Runnable
{
    private static final String TAG = "AlbumInfoDBQuery";
    /**
     * Delay in milliseconds between flushes, so buffered albums reach the callback about once a
     * second at most.
     */
    private static final int CheckDurationMS = 1000;

    /**
     * Partial albums keyed by id; a later result with the same id replaces the earlier one before
     * the next flush.
     */
    protected Map<String, AlbumInfo> albumMap = new HashMap<>();
    /**
     * Finished albums keyed by id, filled only by onResultsFinished.
     */
    protected Map<String, AlbumInfo> albumOverMap = new HashMap<>();
    /**
     * Main-looper handler, so run and its periodic callbacks execute on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public void onResults(List<AlbumInfo> result)
    {
        // 1. null or no results returned.
        if (result == null || result.isEmpty())
        {
            return;
        }
        // 2. get 1st result. check if Complete or not.
        AlbumInfo firstAlbum = result.get(0);
        // 2.1 if complete, stop query, results fully returned.
        if (firstAlbum != null && firstAlbum.checkOverAlbum())
        {
            // Example: query category "X" with marker "X" is final; query category null with an
            // empty marker category is final through bothEmpty; "X" with an empty marker is not
            // final.
            boolean bothEmpty = StringUtil.isEmpty(mAlbumCategory) && StringUtil.isEmpty(firstAlbum.getCategory());
            final boolean isFinalFinished = (bothEmpty || (mAlbumCategory != null && mAlbumCategory.equals(firstAlbum.getCategory())));

            // An empty-category marker is finished as is; otherwise the category is looked up to
            // get a full album record.
            if (StringUtil.isEmpty(firstAlbum.getCategory()))
            {
                onResultsFinished(isFinalFinished, firstAlbum);
            } else
            {
                // re-issue a query to get 'OVER' info.
                MediaInfoManager.getInstance().queryAlbumInfoByCategory(firstAlbum.getCategory(), new MediaInfoManager.OnOpListener<AlbumInfo>()
                {
                    @Override
                    public void onOpFail(String reason)
                    {
                        // On lookup failure the marker itself is reported as the finished album.
                        onResultsFinished(isFinalFinished, firstAlbum);
                    }

                    @Override
                    public void onOpSuccess(List<AlbumInfo> result)
                    {
                        if (!result.isEmpty())
                        {
                            // The first album found for the category, flagged over, takes the
                            // marker's place.
                            AlbumInfo albumInfo = AlbumInfoDBUtil.copyAlbumInfo(result.get(0));
                            albumInfo.setIsOver(true);
                            onResultsFinished(isFinalFinished, albumInfo);
                        } else
                        {
                            onResultsFinished(isFinalFinished, firstAlbum);
                        }
                    }
                });
            }
        }
        // 2.2 if in-complete, handle it.
        else
        {
            // Incomplete batches are only buffered; they are delivered by the next run or by a
            // finish.
            setAlbum(filterAlbums(result), false);
        }
    }

    /**
     * Stores the finished album in the over map, then delivers both entries for its id at once.
     * When the query is final, it unregisters, marks the query Finished, flushes the remaining
     * entries and drops the pending timer.
     */
    protected void onResultsFinished(boolean isFinalQuery, AlbumInfo albumInfo)
    {
        List<AlbumInfo> finishedAlbumList = new ArrayList<>();
        finishedAlbumList.add(albumInfo);

        setAlbum(filterAlbums(finishedAlbumList), true);
        // Runs even when filterAlbums dropped the album, so a buffered partial entry with that id
        // is still delivered.
        checkAlbum(albumInfo.getId());
        if (isFinalQuery)
        {
            // unregister from AlbumAggregateService
            AlbumAggregateService.getInstance().unregisterQuery(this);
            // Setting Finished before the flush also stops any timer tick that already fired from
            // rescheduling.
            setStatus(QueryStatus.Finished.val);

            // Callback for remaining albums.
            // A null id drains both maps.
            checkAlbum(null);

            handler.removeCallbacks(this);
        }
    }

    @Override
    public boolean start()
    {
        // Must precede postDelayed, because run only flushes and reschedules while the status is
        // Started.
        setStatus(QueryStatus.Started.val);
        // register me to AlbumAggregateService
        AlbumAggregateService.getInstance().registerQuery(this);
        // delay to check if media file list get changed.
        handler.postDelayed(this, CheckDurationMS);
        return true;
    }

    @Override
    public boolean cancel()
    {
        // unregister me from AlbumAggregateService
        AlbumAggregateService.getInstance().unregisterQuery(this);
        setStatus(QueryStatus.Canceled.val);
        // Albums still buffered at cancel are never delivered, since run no longer flushes once
        // the status is Canceled.
        handler.removeCallbacks(this);
        return true;
    }

    /**
     * Returns a new list without hidden categories and face-classified albums; the input list is
     * left unchanged.
     */
    protected List<AlbumInfo> filterAlbums(List<AlbumInfo> orgList)
    {
        List<AlbumInfo> filterList = new ArrayList<>();
        for (AlbumInfo info : orgList)
        {
            if (ClassifierService.getInstance().shouldHideCategory(info.getCategory()))
            {
                continue;
            }
            if (MediaScanConfig.AlbumSource.FaceClassify.getSource().equals(info.getSource()))
            {
                // face-classified albums are skipped.
                continue;
            }
            filterList.add(info);
        }
        return filterList;
    }

    /**
     * A null list is ignored; isOver picks the target map, and duplicate ids overwrite.
     */
    protected void setAlbum(List<AlbumInfo> list, boolean isOver)
    {
        if (list == null)
        {
            return;
        }

        synchronized (this)
        {
            for (AlbumInfo info : list)
            {
                Map<String, AlbumInfo> mapper = isOver ? albumOverMap : albumMap;
                mapper.put(info.getId(), info);
            }
        }
    }

    /**
     * A null or empty id drains both maps; any other id removes just that id's entries. Example:
     * partial {a, b} and over {a} with id "a" deliver [a partial, a over] and keep b. Entries are
     * copied under the lock, and the callback runs after the lock is released.
     */
    protected void checkAlbum(String id)
    {
        List<AlbumInfo> albumList = new ArrayList<>();
        List<AlbumInfo> albumOverList = new ArrayList<>();
        synchronized (this)
        {
            if (StringUtil.isEmpty(id))
            {
                // 1. collect all info to local container for Callback.
                albumList.addAll(albumMap.values());
                albumOverList.addAll(albumOverMap.values());
                // 2. remove all other info.
                albumMap.clear();
                albumOverMap.clear();
            } else
            {
                AlbumInfo albumInfo = albumMap.get(id);
                if (albumInfo != null)
                {
                    albumList.add(albumInfo);
                    albumMap.remove(id);
                }

                albumInfo = albumOverMap.get(id);
                if (albumInfo != null)
                {
                    albumOverList.add(albumInfo);
                    albumOverMap.remove(id);
                }
            }
        }

        // 3. Callback all info in Local container
        List<AlbumInfo> finalList = new ArrayList<>();
        finalList.addAll(albumList);
        finalList.addAll(albumOverList);

        if (mQueryCallback != null)
        {
            // Empty flushes do not reach the callback.
            if (finalList.size() > 0)
            {
                mQueryCallback.onResults(finalList);
            }
        }
    }

    @Override
    public void run()
    {
        // this function is run for every 'CheckDurationMS'.
        if (getStatus() == QueryStatus.Started.val)
        {
            checkAlbum(null);
            handler.postDelayed(this, CheckDurationMS);
        }
    }
}
