/*
 * Base for services that label media files on their own background thread. dispatchFile queues
 * each file as a message; the handler thread calls process, which asks the subclass's Labelfile to
 * label it and, on success, saves the file, builds album names with genLabels and hands an
 * aggregate to AlbumAggregateService, with results coming back to onAggregated and
 * postLabelCustomHandle. A null file is the end marker and takes the same path with isOver set.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;

import java.util.List;

public abstract class LabelService {
    protected MediaInfoManager mMediaInfoManager = null;
    /**
     * Shared listener for database saves that only logs: a success with a null or empty list, or a
     * failure with its message.
     */
    protected MediaInfoManager.OnOpListener<MediaFile> mDbAddListener = null;
    protected AlbumAggregateService mAlbumAggregateService = null;
    protected HandlerThread mHandlerThread = null;
    protected Handler mHandler= null;
    protected final int TaskMsg = 1;
    private String mTag;

    /**
     * The tag is set first because the log calls and the HandlerThread name use it; the thread is
     * started before its looper is wrapped in mHandler.
     */
    protected LabelService(int labelType)
    {
        setTag(labelType);
        mMediaInfoManager = MediaInfoManager.getInstance();
        mDbAddListener = new MediaInfoManager.OnOpListener<MediaFile>(){
            @Override
            public void onOpSuccess(List<MediaFile> files) {
                if (files == null)
                {
                    QiyiLog.w(getTag(), ": track -- " + getTag() + " -- add: success, but files is null");
                }
                else if (files.isEmpty())
                {
                    QiyiLog.w(getTag(), ": track -- " + getTag() + " -- add: success, but files is empty");
                }
            }

            /**
             * @param msg 失败原因。
             */
            @Override
            public void onOpFail(String msg) {
                QiyiLog.w(getTag(), ": track -- " + getTag() + " -- add: fail, msg = " + msg);
            }
        };

        mAlbumAggregateService = AlbumAggregateService.getInstance();
        mHandlerThread = new HandlerThread(getTag());
        mHandlerThread.setPriority(MediaScanConfig.ServiceThreadPriority.Default.getPriority());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                // Only TaskMsg messages are handled; the object is cast back to the file, which
                // may be null.
                if (msg.what == TaskMsg) {
                    MediaFile mediaFile = (MediaFile)msg.obj;
                    process(mediaFile);
                }
            }
        };
    }

    /**
     * Subclasses label the file and report through listener; isover is true exactly when mediaFile
     * is the null end marker.
     */
    protected abstract void Labelfile(MediaFile mediaFile, boolean isover, OnOpListener listener);

    /**
     * 根据不同服务生成不同类型的标签
     */
    protected abstract List<String> genLabels(MediaFile mediaFile);

    /**
     * OnOpListener implements this with empty bodies, so callers override only the callbacks they
     * need.
     */
    private interface IOnOpListener{
        /**
         * 操作成功。
         */
        void onOpSuccess(MediaFile mediaFile);
        void onOpFail(MediaFile mediaFile, String msg);
    }

    /**
     *  用于MediaFile 的操作结果回调接口类
     */
    public class OnOpListener implements IOnOpListener {
        /**
         * 操作成功。
         */
        @Override
        public void onOpSuccess(MediaFile mediaFile)
        {

        }

        @Override
        public void onOpFail(MediaFile mediaFile, String msg) {

        }
    }

    /**
     * 数据 mediaFile 单独处理
     */
    public void dispatchFile(MediaFile mediaFile)
    {
        // All messages go to one looper thread, so files are handled one at a time in dispatch
        // order; null is queued too and acts as the end marker.
        Message msg = new Message();
        msg.what = TaskMsg;
        msg.obj = mediaFile;
        mHandler.sendMessage(msg);
        if (mediaFile == null)
        {
            QiyiLog.d(getTag(), ": track -- over -- " + getTag() + ": dispatchFile done");
        }
    }

    private void process(MediaFile mediaFile)
    {
        final boolean isOver = mediaFile == null;
        Labelfile(mediaFile, isOver, new OnOpListener(){
            @Override
            public void onOpSuccess(MediaFile mediaFile)
            {
                // The end marker is not saved, but genLabels, the aggregate and
                // postLabelCustomHandle still run for it, with isOver telling them the input is
                // finished.
                if (mediaFile != null)
                {
                    mMediaInfoManager.addMediaFile(mediaFile, mDbAddListener);
                }
                List<String> albumList = genLabels(mediaFile);

                // The callback forwards aggregation results to this service's onAggregated.
                AlbumAggregateService.AggregateMediaFile aggregateFile = new AlbumAggregateService.AggregateMediaFile(
                        albumList, mediaFile, getAlbumSource(), new AlbumAggregateService.AggregateMediaFile.AggregateCallback() {
                    @Override
                    public void onAggregated(AlbumAggregateService.AggregateMediaFile.AggregateStatus status, String albumName, MediaFile file) {
                        LabelService.this.onAggregated(status, albumName, file);
                    }
                });
                aggregateFile.setIsOver(isOver);
                mAlbumAggregateService.dispatchFile(aggregateFile);
                postLabelCustomHandle(mediaFile, isOver);
            }

            /**
             * @param msg       失败原因。
             */
            @Override
            public void onOpFail(MediaFile mediaFile, String msg) {
                if (mediaFile == null) {
                    QiyiLog.w(getTag(), ": file is null, msg = : " + msg);
                } else {
                    QiyiLog.w(getTag(), ": track -- " + getTag() + ": failed: " + msg + ", path = " + mediaFile.getFilePath());
                }
            }
        });
    }

    /**
     * 聚合文件这件任务完成了后，这个部分的自定义操作
     */
    protected abstract void onAggregated(AlbumAggregateService.AggregateMediaFile.AggregateStatus status, String albumName, MediaFile mediaFile);

    protected abstract void postLabelCustomHandle(MediaFile mediaFile, boolean isOver);

    protected abstract MediaScanConfig.AlbumSource getAlbumSource();

    private String getTag() {
        return mTag;
    }

    /**
     * Picks the thread and log name: labelType values below LSOP_Num index the three names
     * directly, and any larger value uses the entry at LSOP_Num's own value.
     */
    private void setTag(int labelType)
    {
        String Tags[] = {"ClassifierService", "CalendarService", "UnKnownService"};
        if (labelType < MediaScanConfig.LabelServiceOp.LSOP_Num.val)
        {
            mTag = Tags[labelType];
        }
        else
        {
            mTag = Tags[MediaScanConfig.LabelServiceOp.LSOP_Num.val];
        }
    }
}
