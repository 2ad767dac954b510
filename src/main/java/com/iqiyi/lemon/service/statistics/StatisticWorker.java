/*
 * Queues analytics entries in five per-type in-memory lists, sends them to a statistics server
 * through DataService, and mirrors queued entries into a Realm table so they survive a restart.
 * addToCache files an entry by its runtime type and calls trySendStatistic, which takes one entry
 * from each non-empty list and sends it by POST (a JSON array) or GET (a parameter map). A success
 * deletes the entry's stored row, if entryDBList records one, and calls trySendStatistic again, so
 * the queues drain as a chain of callbacks. A failure appends the entries back to their list.
 * storeStatisticsEntrysToSql and restoreStatisticsEntrysFromSql save and reload the queues, using
 * each list's index in mStatisticListList as the stored type code.
 */
package com.iqiyi.lemon.service.statistics;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.DataService;
import com.iqiyi.lemon.service.mediascanner.db.realm.DBManager;
import com.iqiyi.lemon.service.statistics.entry.AppQuitStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.AppStartupStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.BaseStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.BlockShowStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.ClickStatisticEntry;
import com.iqiyi.lemon.service.statistics.entry.PageChangeStatisticEntry;
import com.iqiyi.lemon.service.statistics.realm.StatisticEntry4DB;
import com.iqiyi.lemon.utils.JsonUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticWorker {

    private final String TAG = StatisticWorker.class.getSimpleName();

    /**
     * Batch size taken from the head of each list per pass; the POST body is a JSON array of this
     * many entries.
     */
    private int SEND_STATISTICCOUNT_ONCE = 1; //使用JSON格式POST发送，每次上报一条
    /**
     * Only an exact 200 status counts as success, so any other code, including other 2xx codes,
     * re-queues the entries.
     */
    private int RESPONSE_OK_CODE = 200;
    /**
     * Selects which sender invokeSendStatistic uses for every batch.
     */
    private boolean isPost = true;

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one worker.
     */
    private static StatisticWorker mInstance;

    /**
     * The position of each list here is the type code written to Realm, so it must stay in step
     * with EntryType's idx values.
     */
    private List<LinkedList<BaseStatisticEntry>> mStatisticListList = null;
    /**
     * Ids of entries already written to Realm by storeStatisticsEntrysToSql, guarded by its own
     * monitor; it prevents duplicate writes and tells deleteStatisticEntryFromSql which rows to
     * remove.
     */
    private final Map<String, BaseStatisticEntry> entryDBList = new HashMap<>();

    /**
     * The five queues are guarded by the worker's own monitor, which addToCache, removeFirstNodes,
     * addNodesToList and the restore task all take.
     */
    private LinkedList<BaseStatisticEntry> mPageStatisticList = new LinkedList<>();
    private LinkedList<BaseStatisticEntry> mClickStatisticList = new LinkedList<>();
    private LinkedList<BaseStatisticEntry> mAppStartupStatisticList = new LinkedList<>();
    private LinkedList<BaseStatisticEntry> mAppQuitStatisticList = new LinkedList<>();
    private LinkedList<BaseStatisticEntry> mBlockShowStatisticList = new LinkedList<>();

    public static synchronized StatisticWorker getInstance(){
        if (mInstance == null) {
            mInstance = new StatisticWorker();
        }
        return mInstance;
    }

    private StatisticWorker() {
        mStatisticListList = new ArrayList<>();

        // Order fixes the codes: page 0, click 1, app startup 2, app quit 3, block show 4, the
        // same as EntryType.
        mStatisticListList.add(mPageStatisticList);
        mStatisticListList.add(mClickStatisticList);
        mStatisticListList.add(mAppStartupStatisticList);
        mStatisticListList.add(mAppQuitStatisticList);
        mStatisticListList.add(mBlockShowStatisticList);
    }

    /**
     * An entry of any other type, or null, matches no branch and is not queued, though a send
     * attempt still follows.
     */
    public void addToCache(BaseStatisticEntry entry) {
        synchronized (this) {
            if (entry instanceof ClickStatisticEntry) {
                mClickStatisticList.add(entry);
            } else if (entry instanceof PageChangeStatisticEntry) {
                mPageStatisticList.add(entry);
            } else if (entry instanceof AppStartupStatisticEntry) {
                mAppStartupStatisticList.add(entry);
            } else if (entry instanceof AppQuitStatisticEntry) {
                mAppQuitStatisticList.add(entry);
            } else if (entry instanceof BlockShowStatisticEntry) {
                mBlockShowStatisticList.add(entry);
            }
        }
        // Called after the lock is released, so sending never runs while the queues are held.
        trySendStatistic();
    }

    /**
     * Example: with page holding 2 entries, click 0 and app startup 1, this sends the first page
     * entry and the startup entry as two separate calls; the second page entry waits for a later
     * call, such as the one a success callback makes. With five lists registered, the cap of 5 can
     * only stop the loop after the last list.
     */
    public void trySendStatistic(){
        int sizeofStatisticListList = mStatisticListList.size();
        int maxSendListNum = 5; //最多每次发送5个列表的记录
        //每种统计记录发送1条
        for (int i = 0; i < sizeofStatisticListList; i++) {
            final LinkedList<BaseStatisticEntry> statisticEntries = mStatisticListList.get(i);
            // This size check is made without the lock; removeFirstNodes rechecks under the lock,
            // and an emptied list yields an empty batch that invokeSendStatistic ignores.
            if (statisticEntries.size() >= SEND_STATISTICCOUNT_ONCE) {
                invokeSendStatistic(removeFirstNodes(statisticEntries, SEND_STATISTICCOUNT_ONCE));
                maxSendListNum--;
                if(maxSendListNum <= 0){
                    break;
                }
            }
        }
    }

    /**
     * Returns up to removeCount entries taken from the head of the list, fewer if the list is
     * shorter, and an empty list when it has none.
     */
    private List<BaseStatisticEntry> removeFirstNodes(LinkedList<BaseStatisticEntry> list, int removeCount) {
        List<BaseStatisticEntry> ret = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < removeCount && list.size() > 0; i++) {
                ret.add(list.removeFirst());
            }
        }
        return ret;
    }

    private void invokeSendStatistic(final List<BaseStatisticEntry> sendEntryList){
        // Empty batches come from a list drained between the size check and the removal; nothing
        // is sent for them.
        if(sendEntryList.size() == 0){
            return;
        }

        // Every batch comes from one list, so the first entry's class is the type of the whole
        // batch.
        QiyiLog.d(TAG,"invokeSendStatistic : " + sendEntryList.size() + ", " + sendEntryList.get(0).getClass());

        if(isPost){
            invokeSendStatisticPost(sendEntryList);
        }else{
            invokeSendStatisticGet(sendEntryList);
        }
    }

    /**
     * 通过POST方式执行发送统计数据
     */
    private void invokeSendStatisticPost(final List<BaseStatisticEntry> sendEntryList){
        // The whole batch goes out in one request body.
        String jsonStr = getJsonStrFromEntryList(sendEntryList);
        // The first entry picks the endpoint: app startup and app quit entries go to bPost, every
        // other type to actPost.
        Call<ResponseBody> call = createCall(sendEntryList.get(0), jsonStr);
        DataService.getInstance().execCall(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                QiyiLog.d(TAG,"invokeSendStatistic response : " + response.code() + ", " + response.message());

                try {
                    // Retrofit gives a null body for unsuccessful responses, so this can throw
                    // NullPointerException; the catch keeps the callback going to onFinished.
                    QiyiLog.d(TAG,"invokeSendStatistic response : " + response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                onFinished(response.code() == RESPONSE_OK_CODE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.d(TAG,"invokeSendStatistic failed : " + t.getMessage());
                onFinished(false);
            }

            // Success removes the stored row and chains the next send; failure only re-appends the
            // entries at the tail of their type's list, behind anything queued meanwhile, with no
            // immediate retry.
            protected void onFinished(boolean succeed) {
                if (!succeed) {
                    addNodesToList(sendEntryList);
                } else {
                    deleteStatisticEntryFromSql(sendEntryList);
                    trySendStatistic();
                }
            }
        });
    }

    /**
     * 通过GET方式执行发送统计数据
     */
    private void invokeSendStatisticGet(final List<BaseStatisticEntry> sendEntryList){
        // One request per entry, each with its own callback, so in a multi-entry batch only the
        // entries whose request failed are re-queued.
        for (final BaseStatisticEntry entry : sendEntryList) {
            // The endpoint is chosen from the batch's first entry, which gives the same result for
            // each entry since a batch holds one type.
            Call<ResponseBody> call = createCall(sendEntryList.get(0), getParmaMapFromEntry(entry));
            DataService.getInstance().execCall(call, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    QiyiLog.d(TAG,"invokeSendStatistic response : " + response.code() + ", " + response.message());

                    try {
                        QiyiLog.d(TAG,"invokeSendStatistic response : " + response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    onFinished(response.code() == RESPONSE_OK_CODE);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    QiyiLog.d(TAG,"invokeSendStatistic failed : " + t.getMessage());
                    onFinished(false);
                }

                // Wraps the single entry in a list so it can reuse addNodesToList and
                // deleteStatisticEntryFromSql.
                protected void onFinished(boolean succeed) {
                    List<BaseStatisticEntry> singleElementList = new ArrayList<>();
                    singleElementList.add(entry);
                    if (!succeed) {
                        addNodesToList(singleElementList);
                    } else {
                        deleteStatisticEntryFromSql(singleElementList);
                        trySendStatistic();
                    }
                }
            });
        }
    }

    /**
     * The first entry's type decides the target list for the whole batch; a batch of any other
     * type is dropped.
     */
    private synchronized void addNodesToList(List<BaseStatisticEntry> sendEntryList){
        if(sendEntryList == null || sendEntryList.size() <= 0){
            return;
        }

        int sendSize = sendEntryList.size();
        BaseStatisticEntry firstEntry = sendEntryList.get(0);
        if(firstEntry instanceof PageChangeStatisticEntry){
            for (int i = 0; i < sendSize; i++) {
                mPageStatisticList.add(sendEntryList.get(i));
            }
        }
        else if(firstEntry instanceof ClickStatisticEntry){
            for (int i = 0; i < sendSize; i++) {
                mClickStatisticList.add(sendEntryList.get(i));
            }
        }
        else if(firstEntry instanceof AppStartupStatisticEntry){
            for (int i = 0; i < sendSize; i++) {
                mAppStartupStatisticList.add(sendEntryList.get(i));
            }
        }
        else if(firstEntry instanceof AppQuitStatisticEntry){
            for (int i = 0; i < sendSize; i++) {
                mAppQuitStatisticList.add(sendEntryList.get(i));
            }
        }
        else if(firstEntry instanceof BlockShowStatisticEntry){
            for (int i = 0; i < sendSize; i++) {
                mBlockShowStatisticList.add(sendEntryList.get(i));
            }
        }
    }

    /**
     * 从一系列的统计记录创建统计数据json串
     */
    private String getJsonStrFromEntryList(List<BaseStatisticEntry> sendEntryList){
        // Builds the array by hand from each entry's properties map; two entries with properties
        // {a:1} and {b:2} give [{"a":1},{"b":2}]. An empty list would give [].
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < sendEntryList.size(); i++) {
            if(i != 0){
                builder.append(',');
            }
            builder.append(JSON.toJSON(sendEntryList.get(i).getProperties()));
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * 从单个统计记录创建参数map
     */
    private Map<String,String> getParmaMapFromEntry(BaseStatisticEntry entry){
        // Keys and values are turned into strings with toString, so a null key or value in the
        // properties throws NullPointerException.
        Map<String,String> parmaMap = new HashMap<>();
        for (Map.Entry<Object, Object> curEntry : entry.getProperties().entrySet()) {
            parmaMap.put(curEntry.getKey().toString(), curEntry.getValue().toString());
        }
        return parmaMap;
    }

    /**
     * Same endpoint split as the GET overload below, but sends a JSON string body.
     */
    private Call<ResponseBody> createCall(BaseStatisticEntry sampleEntry, String postBody){
        return (sampleEntry instanceof AppStartupStatisticEntry || sampleEntry instanceof AppQuitStatisticEntry) ?
                DataService.getInstance().getStatisticServerApi().bPost(postBody):
                DataService.getInstance().getStatisticServerApi().actPost(postBody);
    }

    private Call<ResponseBody> createCall(BaseStatisticEntry sampleEntry, Map<String,String> parmaMap){
        return (sampleEntry instanceof AppStartupStatisticEntry || sampleEntry instanceof AppQuitStatisticEntry) ?
                DataService.getInstance().getStatisticServerApi().bGet(parmaMap):
                DataService.getInstance().getStatisticServerApi().actGet(parmaMap);
    }

    /**
     * Only ids present in entryDBList are removed from it and deleted, so an entry that was never
     * stored, or was reloaded by restore, causes no database work.
     */
    private void deleteStatisticEntryFromSql(List<BaseStatisticEntry> entrys) {
        final List<String> deleteList = new ArrayList<>();
        synchronized (entryDBList) {
            for (BaseStatisticEntry curEntry : entrys) {
                if (curEntry != null) {
                    String curEntryId = curEntry.getId();
                    if (entryDBList.containsKey(curEntryId)) {
                        entryDBList.remove(curEntryId);
                        deleteList.add(curEntryId);
                    }
                }
            }
        }

        // The Realm work runs as a DBManager task on a snapshot of ids collected under the lock,
        // so later changes to entryDBList do not affect it.
        DBManager.getInstance().addTask(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                for (String entryId : deleteList) {
                    // A missing row is skipped, which makes deleting the same id twice harmless.
                    StatisticEntry4DB curStatistic = realm.where(StatisticEntry4DB.class).equalTo("entryId", entryId).findFirst();
                    if (curStatistic != null) {
                        curStatistic.deleteFromRealm();
                    }
                }
                return true;
            }

            @Override
            public String getInfo() {
                return TAG + '.' + "deleteStatisticEntryFromSql";
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * Holds the worker monitor and then entryDBList so the queues cannot change during the
     * snapshot; entries whose id is already recorded are skipped, so repeated calls write only new
     * entries.
     */
    public void storeStatisticsEntrysToSql() {
        final List<Pair<BaseStatisticEntry, Integer>> toAddList = new ArrayList<>();
        synchronized (this) {
        synchronized (entryDBList) {
            for (int i = 0; i < mStatisticListList.size(); i++) {
                List<BaseStatisticEntry> curList = mStatisticListList.get(i);
                for (int j = 0; j < curList.size(); j++) {
                    BaseStatisticEntry curEntry = curList.get(j);
                    if (!entryDBList.containsKey(curEntry.getId())) {
                        entryDBList.put(curEntry.getId(), curEntry);
                        // The list index i is paired with the entry and becomes its stored type
                        // code.
                        toAddList.add(new Pair<>(curEntry, i));
                    }
                }
            }
        }
        }

        DBManager.getInstance().addTask(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                List<StatisticEntry4DB> statistic4DBs = new ArrayList<>();
                for (Pair<BaseStatisticEntry, Integer> entry : toAddList) {
                    StatisticEntry4DB statistic4DB = new StatisticEntry4DB();
                    statistic4DB.entryId = entry.first.getId();
                    statistic4DB.entryType = entry.second;
                    // Restore reads entryStr back with JSON.parseObject into the concrete class
                    // chosen by entryType.
                    statistic4DB.entryStr = JsonUtil.toJsonString(entry.first);
                    statistic4DBs.add(statistic4DB);
                }

                // Inserts or updates every collected row in one call within the task.
                realm.copyToRealmOrUpdate(statistic4DBs);

                return true;
            }

            @Override
            public String getInfo() {
                return TAG + '.' + "storeStatisticsEntrysToSql";
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * Reads every stored row in a DB task, rebuilds the typed entries, appends them to the live
     * queues and then deletes all rows. entryDBList is not refilled, so the next store writes
     * these entries again. No send is started here; restored entries wait for the next
     * trySendStatistic call.
     */
    public void restoreStatisticsEntrysFromSql() {
        DBManager.getInstance().addTask(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                RealmResults<StatisticEntry4DB> entrys = realm.where(StatisticEntry4DB.class).findAll();

                LinkedList<BaseStatisticEntry> pageStatisticList = new LinkedList<>();
                LinkedList<BaseStatisticEntry> clickStatisticList = new LinkedList<>();
                LinkedList<BaseStatisticEntry> appStartupStatisticList = new LinkedList<>();
                LinkedList<BaseStatisticEntry> appQuitStatisticList = new LinkedList<>();
                LinkedList<BaseStatisticEntry> blockShowStatisticList = new LinkedList<>();

                // The entries are built into local lists first so the worker lock is held only for
                // the short append step below.
                for (int i = 0; i < entrys.size(); i++) {
                    StatisticEntry4DB curEntry = entrys.get(i);
                    int type = curEntry.entryType;
                    String entryStr = curEntry.entryStr;

                    // A row whose type code matches no EntryType is skipped but still removed by
                    // the delete below.
                    if (type == EntryType.page.idx) {
                        pageStatisticList.add(JSON.parseObject(entryStr, PageChangeStatisticEntry.class));
                    } else if (type == EntryType.click.idx) {
                        clickStatisticList.add(JSON.parseObject(entryStr, ClickStatisticEntry.class));
                    } else if (type == EntryType.appStartup.idx) {
                        appStartupStatisticList.add(JSON.parseObject(entryStr, AppStartupStatisticEntry.class));
                    } else if (type == EntryType.appQuit.idx) {
                        appQuitStatisticList.add(JSON.parseObject(entryStr, AppQuitStatisticEntry.class));
                    } else if (type == EntryType.blockShow.idx) {
                        blockShowStatisticList.add(JSON.parseObject(entryStr, BlockShowStatisticEntry.class));
                    }
                }

                // Locks the outer worker, the same monitor addToCache uses, so appends do not
                // interleave with concurrent queueing.
                synchronized (StatisticWorker.this) {
                    mPageStatisticList.addAll(pageStatisticList);
                    mClickStatisticList.addAll(clickStatisticList);
                    mAppStartupStatisticList.addAll(appStartupStatisticList);
                    mAppQuitStatisticList.addAll(appQuitStatisticList);
                    mBlockShowStatisticList.addAll(blockShowStatisticList);
                }

                // Clears the whole table, including rows that were skipped above.
                realm.delete(StatisticEntry4DB.class);

                return true;
            }

            @Override
            public String getInfo() {
                return TAG + '.' + "reStoreStatisticsEntrysFromSql";
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * Type codes stored in Realm; each idx must equal the position of the matching list in
     * mStatisticListList.
     */
    enum EntryType {
        page(0),
        click(1),
        appStartup(2),
        appQuit(3),
        blockShow(4);
        public int idx;

        EntryType(int idx) {
            this.idx = idx;
        }
    }
}
