/*
 * Stores pingbacks as rows of a content provider table and reads them back, serializing each
 * Pingback whole into the object column next to its send-policy ordinal and target time. Every
 * method reaches the provider through the ContentResolver with the one URI built in the
 * constructor. All methods except saveRawData and close return 0 or an empty list once
 * mDataSourceAvailable is cleared. Failed reads and writes go to handleDatabaseException, which
 * counts them down and can switch the source off for good. Reads decode each row with
 * cursor2Pingback, collect the ids of rows that fail, and delete them through deletePingbacksById
 * after the cursor is closed.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;

class PingbackSQLiteDataSource implements PingbackDataSource {
    private static final String TAG = "PingbackManager.PingbackSQLiteDataSource";
    /**
     * The column order matches the table created by PingbackSQLiteDbHelper, and the same
     * projection serves both reads and counts.
     */
    private static final String[] COLUMNS = {
            "_id",
            "type",
            "target_timestamp",
            "object"
    };

    /**
     * Only handleDatabaseException clears this, and nothing sets it back; after that, each check
     * of it returns 0 or an empty list without touching the provider.
     */
    private boolean mDataSourceAvailable = true;
    /**
     * access ContentProvider 失败10次后，再遇到 IllegalArgumentException 则不再访问
     */
    private int mContentProviderAccessFailCount = 10;

    private Context mContext;

    private Uri mContentUri;

    /*package*/ PingbackSQLiteDataSource(@NonNull Context context) {
        // init runs before sAuthority is read, so both this URI and the applyBatch authority use
        // the value present after init.
        PingbackContentProvider.init(context);
        mContext = context;
        mContentUri = Uri.parse("content://"
                + PingbackContentProvider.sAuthority
                + "/pingback_storage");
    }

    /**
     * Every failure decrements the counter and is reported, except an IllegalArgumentException
     * that arrives with the counter at or below zero. For example, starting from 10, ten failures
     * bring the counter to 0; an eleventh that is an IllegalArgumentException then disables the
     * source without a report. Other exception types keep decrementing below zero and are still
     * reported.
     */
    private void handleDatabaseException(Exception e, String policyName, Object data) {
        PingbackLog.e(TAG, e);
        if (e instanceof IllegalArgumentException && mContentProviderAccessFailCount <= 0) {
            mDataSourceAvailable = false;
        } else {
            mContentProviderAccessFailCount --;
            PingbackBizExceptionUtils.report(
                    policyName,
                    String.valueOf(data),
                    e,
                    true);
        }
    }

    @Override
    public long saveOrUpdateOne(Pingback pingback) {
        if (pingback == null) {
            return 0;
        }
        if (!mDataSourceAvailable) {
            return 0;
        }

        // Returns 0 when skipped, and -1 when the provider returns no URI or throws. Otherwise it
        // returns the id parsed from the last segment of the returned URI.
        long resultId = -1;
        ContentValues values = pingbackToValues(pingback);
        try {
            Uri uri = mContext.getContentResolver().insert(mContentUri, values);
            if (uri != null) {
                resultId = ContentUris.parseId(uri);
            }
            PingbackLog.d(TAG, "Pingback inserted with id: ", resultId);
        } catch (Exception e) {
            handleDatabaseException(e, "PM_db_insert_failure", String.valueOf(pingback));
        }
        return resultId;
    }

    @Override
    public int saveOrUpdateAll(List<Pingback> pingbacks) {
        if (!mDataSourceAvailable) {
            return 0;
        }

        if (pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }

        int count = 0;

        // All inserts are sent together in one applyBatch call.
        ArrayList<ContentProviderOperation> operations
                = new ArrayList<>(pingbacks.size());
        try {
            for (Pingback pingback : pingbacks) {
                operations.add(ContentProviderOperation
                        .newInsert(mContentUri)
                        .withValues(pingbackToValues(pingback))
                        .build());
            }
            ContentProviderResult[] results = mContext.getContentResolver().applyBatch(
                    PingbackContentProvider.sAuthority,
                    operations);
            // Counts each result whose URI ends in a non-negative id. If anything throws, the
            // count reached so far is returned, which is 0 when applyBatch itself fails.
            for (ContentProviderResult result : results) {
                long id = ContentUris.parseId(result.uri);
                if (id >= 0) {
                    count ++;
                }
            }
        } catch (Exception e) {
            handleDatabaseException(e, "PM_db_insert_multiple_failure", pingbacks);
        }
        return count;
    }

    @Override
    public int deletePingbacksById(List<Long> ids) {
        if (!mDataSourceAvailable) {
            return 0;
        }
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        String[] stringIds = new String[ids.size()];
        {
            // Each assigned id is quoted into the IN list, so ids 3 and 7 give _id IN ('3','7').
            int index = 0;
            for (Long id : ids) {
                if (id != Pingback.ID_NOT_ASSIGNED) {
                    stringIds[index] = '\'' + id.toString() + '\'';
                    index++;
                }
            }
        }
        StringBuilder where = new StringBuilder();
        where.append("_id").append(" IN (")
                .append(TextUtils.join(",", stringIds)).append(")");
        int effectCount = 0;
        try {
            // The where clause is passed with null args because the ids are already written into
            // it; an exception leaves the count at 0.
            effectCount = mContext.getContentResolver().delete(mContentUri, where.toString(), null);
        } catch (Exception e) {
            handleDatabaseException(e, "PM_db_deleteById_failure", ids);
        }
        if (PingbackLog.isDebug()) {
            PingbackLog.d(TAG, "deletePingbacks, affected: ", effectCount, " Ids: ", Arrays.toString(stringIds));
        }
        return effectCount;
    }

    @Override
    public int deletePingbacks(List<Pingback> pingbacks)  {
        if (!mDataSourceAvailable) {
            return 0;
        }

        if (pingbacks == null || pingbacks.isEmpty()) {
            return 0;
        }
        // Pingbacks that never got an id are removed from the caller's own list, so on return it
        // holds only the ones whose deletion was requested.
        List<Long> ids = new ArrayList<>();
        Iterator<Pingback> iterator = pingbacks.iterator();
        while (iterator.hasNext()) {
            Pingback pingback = iterator.next();
            if (pingback.getId() == Pingback.ID_NOT_ASSIGNED) {
                iterator.remove();
                continue;
            }
            ids.add(pingback.getId());
        }
        if (!ids.isEmpty()) {
            return deletePingbacksById(ids);
        } else {
            return 0;
        }
    }

    @Override
    public List<Pingback> getAll() {
        // Type -1 skips the type filter and target 0 skips the time filter, so every row comes
        // back, newest id first.
        return getPingbacks(-1, Integer.MAX_VALUE, null, 0);
    }

    @Override
    public List<Pingback> getAllDelayed(long target) {
        // Selects only rows with the DELAY policy ordinal that are due at or before target; a
        // target of 0 or less drops the time filter.
        return getPingbacks(PbSendPolicy.DELAY.ordinal(), Integer.MAX_VALUE, target);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit) {
        return getPingbacks(type, limit, null, 0);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, long target) {
        return getPingbacks(type, limit, null, target);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, List<String> excludingIds, long target) {
        List<Pingback> pingbackList = new ArrayList<>();

        if (!mDataSourceAvailable) {
            return pingbackList;
        }

        List<Long> pingbackRemovingIds = null;

        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        Cursor cursor = null;
        try {
            // A negative type leaves out the type condition.
            if (type >= 0) {
                selection.append("type");
                selection.append("=?");
                selectionArgs.add(String.valueOf(type));
            }

            // The excluded ids are joined straight into the clause text rather than bound as
            // arguments.
            if (excludingIds != null && !excludingIds.isEmpty()) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }

                selection.append("_id");
                selection.append(" NOT IN (");
                selection.append(TextUtils.join(",", excludingIds));
                selection.append(")");
            }

            String orderBy;
            // With a positive target, rows due at or before it come back latest target first;
            // otherwise the order is newest id first. For example, type 2, limit 50 and target
            // 1000 give selection type=? AND target_timestamp<=?, args 2 and 1000, and order
            // target_timestamp DESC LIMIT 50.
            if (target > 0) {
                if (selection.length() > 0) {
                    selection.append(" AND ");
                }
                selection.append("target_timestamp");
                selection.append("<=?");
                selectionArgs.add(String.valueOf(target));
                orderBy = "target_timestamp DESC";
            } else {
                orderBy = "_id DESC";
            }

            // The limit is carried on the sort string because this query call has no limit
            // parameter; a limit of 0 or less means no limit.
            if (limit > 0) {
                orderBy += " LIMIT " + limit;
            }

            cursor = mContext.getContentResolver().query(mContentUri,
                    COLUMNS,
                    selection.toString(),
                    selectionArgs.toArray(new String[0]),
                    orderBy);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The list is created only once the cursor yields at least one row.
                    if (pingbackRemovingIds == null) {
                        pingbackRemovingIds = new ArrayList<>();
                    }
                    Pingback p = cursor2Pingback(cursor, pingbackRemovingIds);
                    if (p != null) {
                        pingbackList.add(p);
                    }
                }
            }
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
            handleDatabaseException(e, "PM_db_getPingbacks", String.format(
                    Locale.SIMPLIFIED_CHINESE,
                    "type: %d, limit: %d, excludedIds: %s, targetTime: %d",
                    type, limit,
                    excludingIds == null ? "EMPTY" : TextUtils.join(",", excludingIds),
                    target));
        } finally {
            closeCursor(cursor);
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "getPingbacks: ", pingbackList.size(), " pingbacks");
        }

        // Undecodable rows are deleted only after the cursor is closed. This also runs after an
        // exception if some rows were collected before it.
        if (pingbackRemovingIds != null && !pingbackRemovingIds.isEmpty()) {
            int deleted = deletePingbacksById(pingbackRemovingIds);
            PingbackLog.v(TAG, "Failed to convert persistent Pingback: ",
                    String.valueOf(pingbackRemovingIds.size()),
                    "; Deleted ", String.valueOf(deleted));
        }

        return pingbackList;
    }

    /**
     * Ids of rows that hold an invalid Pingback are collected into removingIds.
     */
    @Nullable
    private Pingback cursor2Pingback(@NonNull Cursor cursor, List<Long> removingIds) {
        // A null blob returns null without queuing the row. If decoding throws, the exception is
        // logged and the row is queued for removal when the caller passes a list.
        Pingback p = null;
        byte[] objData = cursor.getBlob(cursor.getColumnIndexOrThrow("object"));
        if (objData == null) {
            return null;
        }
        try {
            p = (Pingback) ObjectUtils.byteArray2Object(objData);
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (p == null || !isValid(p)) {
                if (removingIds == null) {
                    return null;
                }
                p = null;
                removingIds.add(id);
            } else {
                // The row id replaces any id serialized inside the object, so the returned
                // Pingback matches its row for later deletion.
                p.setId(id);
            }
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
            p = null;
            if (removingIds != null) {
                removingIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            }
        }
        return p;
    }

    @Override
    public int getPingbackCount() {
        return getPingbackCount(-1);
    }

    @Override
    public int getPingbackCount(int type) {
        if (!mDataSourceAvailable) {
            return 0;
        }

        Cursor cursor = null;
        int count = 0;
        StringBuilder selection = null;
        String selectionArgs[] = null;
        // This is the same type filter as in getPingbacks; a negative type counts all rows.
        if (type >= 0) {
            selection = new StringBuilder();
            selection.append("type");
            selection.append("=?");
            selectionArgs = new String[]{String.valueOf(type)};
        }
        try {
            cursor = mContext.getContentResolver().query(mContentUri,
                    COLUMNS,
                    selection == null ? null : selection.toString(),
                    selectionArgs, null);
            // The count comes from fetching the matching rows. Failures here are only logged, so
            // they never lower the failure budget or disable the source.
            count = cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    public void close() {
        // Dummy
    }

    @Override
    public void saveRawData(int id, PbSendPolicy sendPolicy, byte[] obj) {
        ContentValues values = new ContentValues();
        // Only a positive id is written. The row gets target time 0, and unlike the other writes,
        // this one ignores mDataSourceAvailable and only logs errors.
        if (id > 0) {
            values.put("_id", id);
        }
        values.put("type", sendPolicy.ordinal());
        values.put("target_timestamp", 0);
        values.put("object", obj);
        try {
            mContext.getContentResolver().insert(mContentUri, values);
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }
    }

    /**
     * The type column stores the send policy's ordinal, so stored rows depend on the declaration
     * order of PbSendPolicy. The _id column is left unset when the pingback has no valid id.
     */
    private static ContentValues pingbackToValues(@NonNull Pingback pingback) {
        ContentValues values = new ContentValues();
        if (pingback.hasValidId()) {
            values.put("_id", pingback.getId());
        }
        values.put("type", pingback.getSendPolicy().ordinal());
        values.put("target_timestamp", pingback.getSendTargetTimeMillis());
        values.put("object", ObjectUtils.object2ByteArray(pingback));
        return values;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // IGNORE
            }
        }
    }

    /**
     * A decoded object that lacks a batch type, send policy or method counts as invalid, and
     * cursor2Pingback queues its row for deletion.
     */
    private static boolean isValid(Pingback pingback) {
        return pingback != null && pingback.getBatchType() != null
                && pingback.getSendPolicy() != null
                && pingback.getMethod() != null;
    }
}
