/*
 * Stores and loads one signed-in user as a row of the SQLite table "user_tbl", registered with
 * QiyiContentProvider and reached through the app's content resolver. saveOrUpdate turns a
 * UserInfo into ContentValues with user2ContentValues and inserts them. getLatestActiveUser reads
 * back the row with the newest update_time through cursor2User. Account, phone and email are
 * AES-encrypted on write, and they are decrypted on read only when the row's dbDataVersion equals
 * 980. For each VIP tier, status and surplus are packed into one "status,surplus" text column on
 * write and split again on read. The provider-facing overrides create the table and add missing
 * columns on schema upgrades.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.algorithm.AESAlgorithm;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.utils.StringUtils;

/**
 * 保存用户数据
 *
 */
public class UserRecordOperator implements QiyiContentProvider.ITable {
    /**
     * Log tag used by every DebugLog call in this class.
     */
    public final static String TAG = UserRecordOperator.class.getSimpleName();
    /**
     * Context whose content resolver performs every query and insert, so all reads and writes go
     * through the registered provider rather than a direct database handle.
     */
    private final Context mContext;
    /**
     * Table name used for provider registration, for building the content Uri and in every CREATE
     * and ALTER statement, so all of these must keep the same value.
     */
    private static final String TABLE_NAME = "user_tbl";
    /**
     * Row-level data version that marks rows whose account, phone and email were written
     * encrypted; it is separate from the schema versions compared in onUpgrade.
     */
    private static final int DB_DATA_VERSION_980 = 980;
    /**
     * Version stamped into every row written by user2ContentValues; cursor2User decrypts only rows
     * whose stored value equals 980.
     */
    private static final int DB_DATA_VERSION = DB_DATA_VERSION_980;
    /**
     * Column names addressed only by array position throughout the class, so inserting or
     * reordering an entry shifts every TABLE_COLUMNS[n] reference, CREATE_TABLE_SQL and onUpgrade;
     * new columns belong at the end with a matching upgrade step. The 52 entries run from index 0
     * to index 51 (dbDataVersion).
     */
    private static final String[] TABLE_COLUMNS = new String[]{
            "id",
            "userAccount",
            "userPwd",
            "currentDayDownloadCount",
            "uid",
            "uname",
            "cookie_qencry",
            "deadline",
            "is_login",
            "update_time",
            "icon",
            "vip_code",
            "vip_type",
            "type",
            "vipstatus",
            "surplus",
            "etc1",
            "etc2",
            "phone",
            "area_code",
            "vip_level",
            "email",
	        "autoRenew",        // index 22
            "tennis_vip_type",  // index 23
            "tennis_type",      // index 24
            "tennis_vip_status",// index 25
            "tennis_surplus",   // index 26
            "tennis_vip_level", // index 27
            "tennis_vip_autoRenew",  // index 28
            "tennis_vip_deadline", // index 29
            "tennis_vip_code",  // index 30
            "tennisPwd",         // index 31 本地字段
            "gender",            // index 32 性别
            "fun_vip_type",      // index 33
            "fun_type",          // index 34
            "fun_vip_status",    // index 35
            "fun_surplus",       // index 36
            "fun_vip_level",     // index 37
            "fun_vip_autoRenew", // index 38
            "fun_vip_deadline",  // index 39
            "fun_vip_code",      // index 40
            "funPwd",              // index 41 本地字段

            "sport_vip_type",      // index 42
            "sport_type",          // index 43
            "sport_vip_status",    // index 44
            "sport_surplus",       // index 45
            "sport_vip_level",     // index 46
            "sport_vip_autoRenew", // index 47
            "sport_vip_deadline",  // index 48
            "sport_vip_code",      // index 49
	        "sportPwd",             // index 50 本地字段

            "dbDataVersion",
    };

    /**
     * Full schema for a fresh install, built in the same order as TABLE_COLUMNS: id is the integer
     * primary key, currentDayDownloadCount, is_login and dbDataVersion are integers, update_time
     * is declared datetime, and the rest are text.
     */
    private static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ").append(TABLE_NAME)
            .append("(").append(TABLE_COLUMNS[0]).append(" integer primary key, ")
            .append(TABLE_COLUMNS[1]).append(" text, ")
            .append(TABLE_COLUMNS[2]).append(" text, ")
            .append(TABLE_COLUMNS[3]).append(" integer, ")
            .append(TABLE_COLUMNS[4]).append(" text, ")
            .append(TABLE_COLUMNS[5]).append(" text, ")
            .append(TABLE_COLUMNS[6]).append(" text,")
            .append(TABLE_COLUMNS[7]).append(" text,")
            .append(TABLE_COLUMNS[8]).append(" integer, ")
            .append(TABLE_COLUMNS[9]).append(" datetime,")
            .append(TABLE_COLUMNS[10]).append(" text,")
            .append(TABLE_COLUMNS[11]).append(" text,")
            .append(TABLE_COLUMNS[12]).append(" text,")
            .append(TABLE_COLUMNS[13]).append(" text,")
            .append(TABLE_COLUMNS[14]).append(" text,")
            .append(TABLE_COLUMNS[15]).append(" text,")
            .append(TABLE_COLUMNS[16]).append(" text,")
            .append(TABLE_COLUMNS[17]).append(" text,")
            .append(TABLE_COLUMNS[18]).append(" text,")
            .append(TABLE_COLUMNS[19]).append(" text,")
            .append(TABLE_COLUMNS[20]).append(" text,")
            .append(TABLE_COLUMNS[21]).append(" text,")
            .append(TABLE_COLUMNS[22]).append(" text,")
            .append(TABLE_COLUMNS[23]).append(" text,")
            .append(TABLE_COLUMNS[24]).append(" text,")
            .append(TABLE_COLUMNS[25]).append(" text,")
            .append(TABLE_COLUMNS[26]).append(" text,")
            .append(TABLE_COLUMNS[27]).append(" text,")
            .append(TABLE_COLUMNS[28]).append(" text,")
            .append(TABLE_COLUMNS[29]).append(" text,")
            .append(TABLE_COLUMNS[30]).append(" text,")
            .append(TABLE_COLUMNS[31]).append(" text,")
            .append(TABLE_COLUMNS[32]).append(" text,")
            .append(TABLE_COLUMNS[33]).append(" text,")
            .append(TABLE_COLUMNS[34]).append(" text,")
            .append(TABLE_COLUMNS[35]).append(" text,")
            .append(TABLE_COLUMNS[36]).append(" text,")
            .append(TABLE_COLUMNS[37]).append(" text,")
            .append(TABLE_COLUMNS[38]).append(" text,")
            .append(TABLE_COLUMNS[39]).append(" text,")
            .append(TABLE_COLUMNS[40]).append(" text,")
            .append(TABLE_COLUMNS[41]).append(" text,")

            .append(TABLE_COLUMNS[42]).append(" text,")
            .append(TABLE_COLUMNS[43]).append(" text,")
            .append(TABLE_COLUMNS[44]).append(" text,")
            .append(TABLE_COLUMNS[45]).append(" text,")
            .append(TABLE_COLUMNS[46]).append(" text,")
            .append(TABLE_COLUMNS[47]).append(" text,")
            .append(TABLE_COLUMNS[48]).append(" text,")
            .append(TABLE_COLUMNS[49]).append(" text,")
            .append(TABLE_COLUMNS[50]).append(" text,")
            .append(TABLE_COLUMNS[51]).append(" integer);") // 数据库版本号
            .toString();

    /**
     * Registers this object as the handler for TABLE_NAME, so the provider can call back into
     * onCreate, onUpgrade and the update-selection methods below.
     */
    public UserRecordOperator(Context context) {
        this.mContext = context;
        QiyiContentProvider.register(context, TABLE_NAME, this);
    }

    /**
     * 查找最新活动的用户信息
     */
    public UserInfo getLatestActiveUser() {
        // Passing no selection means the query considers every row; the sort order alone picks the
        // row that is returned.
        String selection = null;
        // Default result returned unchanged when the query throws, the cursor is null, the table
        // is empty or cursor2User throws, so callers get an empty UserInfo and never null.
        UserInfo user = new UserInfo();
        Cursor c = null;
        try {
            // The limit is appended to the sort-order string, giving "update_time desc limit 1",
            // which returns at most the newest row; this works because update_time is written as
            // "yyyy-MM-dd HH:mm:ss", whose text order matches time order.
            c = mContext.getContentResolver().query(QiyiContentProvider.createUri(TABLE_NAME), TABLE_COLUMNS, selection, null,
                    TABLE_COLUMNS[9] + " desc limit " + 1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (c != null) {
            try {
                // Moves from before the first row onto the single row, so cursor2User reads a
                // valid position; a false result leaves the default user.
                if (c.moveToNext()) {
                    user = cursor2User(c);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Closes the cursor on success and on failure alike, because the catch above
                // swallows every Throwable.
                c.close();
            }
        }
        return user;
    }

    /**
     * 保存或者更新用户信息
     */
    public long saveOrUpdate(UserInfo userInfo) {
        // -1 signals failure: a null userInfo, or any exception thrown while inserting or while
        // parsing the returned Uri, such as a null Uri or a last segment that is not a number.
        long ret = -1;
        if (userInfo == null) {
            return ret;
        }
        try {
            ContentValues cv = user2ContentValues(userInfo);
            Uri uri = mContext.getContentResolver().insert(QiyiContentProvider.createUri(TABLE_NAME), cv);
            // The returned id is the numeric last path segment of the Uri that the provider hands
            // back for the inserted row.
            ret = ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log(TAG, "ret result is : ", ret);
        return ret;
    }


    /**
     * Builds the row to store; the caller's UserInfo is changed too, because its dbDataVersion is
     * set before the value is copied. A null input yields empty ContentValues.
     */
    protected ContentValues user2ContentValues(UserInfo userInfo) {
        ContentValues cv = new ContentValues();
        if (userInfo != null) {
            // update db data version to latest data version
            userInfo.setDbDataVersion(DB_DATA_VERSION);
            // Every row written here carries version 980, which is what later lets cursor2User
            // decrypt the account, phone and email.
            cv.put(TABLE_COLUMNS[51], userInfo.getDbDataVersion());

            // Forces the primary key to 1 on every write, so this table holds a single user row
            // per id instead of growing with each save.
            cv.put(TABLE_COLUMNS[0], 1);

            // An account that is empty stays as is. If encryption returns an empty string, the
            // plain account is stored, and cursor2User keeps the stored text whenever decryption
            // of it yields an empty string.
            String userAccount = userInfo.getUserAccount();
            if (!TextUtils.isEmpty(userAccount)) {
                String enAccount = AESAlgorithm.encrypt(userAccount);
                if (!TextUtils.isEmpty(enAccount)) {
                    userAccount = enAccount;
                }
            }
            cv.put(TABLE_COLUMNS[1], userAccount);
            // Icon is first taken from getLastIcon; when a login response exists, the same column
            // is overwritten with its icon a few lines below.
            cv.put(TABLE_COLUMNS[10], userInfo.getLastIcon());
            // area_code comes from UserInfo itself, although cursor2User copies it into both
            // UserInfo and the login response.
            cv.put(TABLE_COLUMNS[19], userInfo.getAreaCode());

            // The userPwd, tennisPwd, funPwd and sportPwd columns hold each tier's packed
            // "status,surplus" string, for example "1,30"; the vipstatus and surplus columns and
            // their per-tier counterparts are never written here.
            cv.put(TABLE_COLUMNS[2], setStatusAndSurplus(userInfo));
            cv.put(TABLE_COLUMNS[31], setTennisStatusAndSurplus(userInfo));
            cv.put(TABLE_COLUMNS[41], setFunStatusAndSurplus(userInfo));
            cv.put(TABLE_COLUMNS[50], setSportStatusAndSurplus(userInfo));
            cv.put(TABLE_COLUMNS[3], userInfo.getCurrentDayDownloadCount());
            // Without a login response, the uid, name, cookie, gender, phone, email and all VIP
            // columns are left out of the ContentValues.
            if (userInfo.getLoginResponse() != null) {
                cv.put(TABLE_COLUMNS[4], userInfo.getLoginResponse().getUserId());
                cv.put(TABLE_COLUMNS[5], userInfo.getLoginResponse().uname);
                cv.put(TABLE_COLUMNS[6], userInfo.getLoginResponse().cookie_qencry);
                cv.put(TABLE_COLUMNS[10], userInfo.getLoginResponse().icon);
                cv.put(TABLE_COLUMNS[32], userInfo.getLoginResponse().gender);

                String phone = userInfo.getLoginResponse().phone;
                if (!TextUtils.isEmpty(phone)) {
                    String enPhone = AESAlgorithm.encrypt(phone);
                    if (!TextUtils.isEmpty(enPhone)) {
                        phone = enPhone;
                    }
                }
                cv.put(TABLE_COLUMNS[18], phone);

                String email = userInfo.getLoginResponse().email;
                if (!TextUtils.isEmpty(email)) {
                    String enEmail = AESAlgorithm.encrypt(email);
                    if (!TextUtils.isEmpty(enEmail)) {
                        email = enEmail;
                    }
                }
                cv.put(TABLE_COLUMNS[21], email);

                // Each VIP tier is copied only when that tier's object is non-null; otherwise its
                // columns are left out of the ContentValues.
                if (userInfo.getLoginResponse().vip != null) {
                    cv.put(TABLE_COLUMNS[7], userInfo.getLoginResponse().vip.deadline);
                    cv.put(TABLE_COLUMNS[11], userInfo.getLoginResponse().vip.code);
                    cv.put(TABLE_COLUMNS[12], userInfo.getLoginResponse().vip.v_type);
                    cv.put(TABLE_COLUMNS[13], userInfo.getLoginResponse().vip.type);
                    cv.put(TABLE_COLUMNS[20], userInfo.getLoginResponse().vip.level);
                    cv.put(TABLE_COLUMNS[22], userInfo.getLoginResponse().vip.autoRenew);
                }

                if (userInfo.getLoginResponse().tennisVip != null) {
                    cv.put(TABLE_COLUMNS[23], userInfo.getLoginResponse().tennisVip.v_type);
                    cv.put(TABLE_COLUMNS[24], userInfo.getLoginResponse().tennisVip.type);
                    cv.put(TABLE_COLUMNS[27], userInfo.getLoginResponse().tennisVip.level);
                    cv.put(TABLE_COLUMNS[28], userInfo.getLoginResponse().tennisVip.autoRenew);
                    cv.put(TABLE_COLUMNS[29], userInfo.getLoginResponse().tennisVip.deadline);
                    cv.put(TABLE_COLUMNS[30], userInfo.getLoginResponse().tennisVip.code);
                }

                if (userInfo.getLoginResponse().funVip != null) {
                    cv.put(TABLE_COLUMNS[33], userInfo.getLoginResponse().funVip.v_type);
                    cv.put(TABLE_COLUMNS[34], userInfo.getLoginResponse().funVip.type);
                    cv.put(TABLE_COLUMNS[37], userInfo.getLoginResponse().funVip.level);
                    cv.put(TABLE_COLUMNS[38], userInfo.getLoginResponse().funVip.autoRenew);
                    cv.put(TABLE_COLUMNS[39], userInfo.getLoginResponse().funVip.deadline);
                    cv.put(TABLE_COLUMNS[40], userInfo.getLoginResponse().funVip.code);
                }

                if (userInfo.getLoginResponse().sportVip != null) {
                    cv.put(TABLE_COLUMNS[42], userInfo.getLoginResponse().sportVip.v_type);
                    cv.put(TABLE_COLUMNS[43], userInfo.getLoginResponse().sportVip.type);
                    cv.put(TABLE_COLUMNS[46], userInfo.getLoginResponse().sportVip.level);
                    cv.put(TABLE_COLUMNS[47], userInfo.getLoginResponse().sportVip.autoRenew);
                    cv.put(TABLE_COLUMNS[48], userInfo.getLoginResponse().sportVip.deadline);
                    cv.put(TABLE_COLUMNS[49], userInfo.getLoginResponse().sportVip.code);
                }
            }
            // Stores the enum position, so cursor2User can map it back with values()[n].
            // Reordering USER_STATUS would change the meaning of saved rows, and getUserStatus
            // must not return null.
            cv.put(TABLE_COLUMNS[8], userInfo.getUserStatus().ordinal());
            // This format produces text that sorts in time order, which the "update_time desc"
            // ordering in getLatestActiveUser relies on.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cv.put(TABLE_COLUMNS[9], df.format(new Date()));
        }
        return cv;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must have moved the cursor
     * onto a row first. A login response and all four VIP objects are always created, even when
     * their columns are NULL.
     */
    protected UserInfo cursor2User(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        if (cursor != null) {
            // 只有当前数据版本的数据才需要解密
            int dbDataVersion = cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[51]));
            userInfo.setDbDataVersion(dbDataVersion);

            DebugLog.d(TAG, "dbDataVersion:" + dbDataVersion);
            String userAccount = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[1]));
            // Decrypts only when the version is 980 and the value is non-empty; an empty
            // decryption result keeps the stored text, so the fields are never replaced by an
            // empty string.
            if (dbDataVersion == DB_DATA_VERSION_980 && !TextUtils.isEmpty(userAccount)) {
                String deAccount = AESAlgorithm.decrypt(userAccount);
                if (!TextUtils.isEmpty(deAccount)) {
                    userAccount = deAccount;
                }
            }
            userInfo.setUserAccount(userAccount);
            userInfo.setLastIcon(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[10])));
            userInfo.setAreaCode(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[19])));

            userInfo.setCurrentDayDownloadCount(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[3])));
            // Turns the stored ordinal back into the enum; a stored value outside the enum's range
            // throws here, and getLatestActiveUser catches that and returns its default user.
            userInfo.setUserStatus(UserInfo.USER_STATUS.values()[cursor
                    .getInt(cursor.getColumnIndex(TABLE_COLUMNS[8]))]);
            // A fresh login response is always attached, so callers of a loaded user never see a
            // null login response.
            userInfo.setLoginResponse(new UserInfo.LoginResponse());
            userInfo.getLoginResponse().setUserId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
            userInfo.getLoginResponse().uname = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5]));
            userInfo.getLoginResponse().cookie_qencry = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[6]));
            userInfo.getLoginResponse().icon = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[10]));
            userInfo.getLoginResponse().gender = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[32]));
            // The single area_code column fills both UserInfo's area code and the login response's
            // area_code.
            userInfo.getLoginResponse().area_code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[19]));

            String phone = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[18]));
            if (dbDataVersion == DB_DATA_VERSION_980 && !TextUtils.isEmpty(phone)) {
                String dePhone = AESAlgorithm.decrypt(phone);
                if (!TextUtils.isEmpty(dePhone)) {
                    phone = dePhone;
                }
            }
            userInfo.getLoginResponse().phone = phone;

            String email = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[21]));
            if (dbDataVersion == DB_DATA_VERSION_980 && !TextUtils.isEmpty(email)) {
                String deEmail = AESAlgorithm.decrypt(email);
                if (!TextUtils.isEmpty(deEmail)) {
                    email = deEmail;
                }
            }
            userInfo.getLoginResponse().email = email;

            // The main tier has no column of its own for status or surplus; both are split out of
            // the userPwd column written by setStatusAndSurplus.
            userInfo.getLoginResponse().vip = new UserInfo.Vip();
            userInfo.getLoginResponse().vip.deadline = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[7]));
            userInfo.getLoginResponse().vip.code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[11]));
            userInfo.getLoginResponse().vip.v_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[12]));
            userInfo.getLoginResponse().vip.type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[13]));
            userInfo.getLoginResponse().vip.level = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[20]));
            userInfo.getLoginResponse().vip.autoRenew = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[22]));
            // The same packed column is read twice: once for the part before the first comma and
            // once for the part after it.
            userInfo.getLoginResponse().vip.status = getVipStatus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
            userInfo.getLoginResponse().vip.surplus = getVipSurplus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));

            userInfo.getLoginResponse().tennisVip = new UserInfo.TennisVip();
            userInfo.getLoginResponse().tennisVip.v_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[23]));
            userInfo.getLoginResponse().tennisVip.type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[24]));
            // The tennis, fun and sport tiers are unpacked the same way, from tennisPwd, funPwd
            // and sportPwd.
            userInfo.getLoginResponse().tennisVip.status = getVipStatus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[31])));
            userInfo.getLoginResponse().tennisVip.surplus = getVipSurplus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[31])));
            userInfo.getLoginResponse().tennisVip.level = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[27]));
            userInfo.getLoginResponse().tennisVip.autoRenew = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[28]));
            userInfo.getLoginResponse().tennisVip.deadline = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[29]));
            userInfo.getLoginResponse().tennisVip.code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[30]));

            userInfo.getLoginResponse().funVip = new UserInfo.FunVip();
            userInfo.getLoginResponse().funVip.v_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[33]));
            userInfo.getLoginResponse().funVip.type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[34]));
            userInfo.getLoginResponse().funVip.status = getVipStatus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[41])));
            userInfo.getLoginResponse().funVip.surplus = getVipSurplus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[41])));
            userInfo.getLoginResponse().funVip.level = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[37]));
            userInfo.getLoginResponse().funVip.autoRenew = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[38]));
            userInfo.getLoginResponse().funVip.deadline = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[39]));
            userInfo.getLoginResponse().funVip.code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[40]));

            userInfo.getLoginResponse().sportVip = new UserInfo.SportVip();
            userInfo.getLoginResponse().sportVip.v_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[42]));
            userInfo.getLoginResponse().sportVip.type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[43]));
            userInfo.getLoginResponse().sportVip.status = getVipStatus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[50])));
            userInfo.getLoginResponse().sportVip.surplus = getVipSurplus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[50])));
            userInfo.getLoginResponse().sportVip.level = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[46]));
            userInfo.getLoginResponse().sportVip.autoRenew = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[47]));
            userInfo.getLoginResponse().sportVip.deadline = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[48]));
            userInfo.getLoginResponse().sportVip.code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[49]));
        }

        return userInfo;
    }

    /**
     * Returns the text before the first comma of a packed "status,surplus" value, for example
     * "1,30" gives "1". Empty input, input with no comma, or a comma at position 0 (",30") all
     * give "".
     */
    private static String getVipStatus(String deadline) {
        try {
            if (StringUtils.isEmpty(deadline)) {
                return "";
            } else {
                // The strict greater-than means an empty status before the comma is reported as
                // "", just like a missing comma.
                if (deadline.indexOf(",") > 0) {
                    return deadline.substring(0, deadline.indexOf(","));
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Returns the text after the first comma, for example "1,30" gives "30" and "1," gives "".
     * Empty input, input with no comma, or a leading comma give "".
     */
    private static String getVipSurplus(String deadline) {
        try {
            if (StringUtils.isEmpty(deadline)) {
                return "";
            } else {
                // A comma found at index 0 fails the first test, so ",30" yields "" and the
                // surplus is lost on read even though it was stored.
                if (deadline.indexOf(",") > 0 && deadline.indexOf(",") < deadline.length()) {
                    return deadline.substring(deadline.indexOf(",") + 1);
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Packs the main tier as status + "," + surplus, for example "1" and "30" become "1,30". The
     * result is "" when there is no login response, no vip object, or both parts are empty, and
     * getVipStatus and getVipSurplus then read "" back for both.
     */
    private static String setStatusAndSurplus(UserInfo userInfo) {
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null) {
            String status = userInfo.getLoginResponse().vip.status;
            String surplus = userInfo.getLoginResponse().vip.surplus;
            // Both parts must be empty to skip packing; with one part empty the comma is still
            // written, for example status "1" and an empty surplus give "1,".
            if (StringUtils.isEmpty(status) && StringUtils.isEmpty(surplus)) {
                return "";
            } else {
                return status + "," + surplus;
            }
        }else {
            return "";
        }
    }


    /**
     * Same packing as setStatusAndSurplus, applied to the tennis tier and stored in tennisPwd.
     */
    private static String setTennisStatusAndSurplus(UserInfo userInfo) {
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().tennisVip != null) {
            String status = userInfo.getLoginResponse().tennisVip.status;
            String surplus = userInfo.getLoginResponse().tennisVip.surplus;
            if (StringUtils.isEmpty(status) && StringUtils.isEmpty(surplus)) {
                return "";
            } else {
                return status + "," + surplus;
            }
        }else {
            return "";
        }
    }

    /**
     * Same packing as setStatusAndSurplus, applied to the fun tier and stored in funPwd.
     */
    private static String setFunStatusAndSurplus(UserInfo userInfo) {
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().funVip != null) {
            String status = userInfo.getLoginResponse().funVip.status;
            String surplus = userInfo.getLoginResponse().funVip.surplus;
            if (StringUtils.isEmpty(status) && StringUtils.isEmpty(surplus)) {
                return "";
            } else {
                return status + "," + surplus;
            }
        }else {
            return "";
        }
    }

    /**
     * Same packing as setStatusAndSurplus, applied to the sport tier and stored in sportPwd.
     */
    private static String setSportStatusAndSurplus(UserInfo userInfo) {
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().sportVip != null) {
            String status = userInfo.getLoginResponse().sportVip.status;
            String surplus = userInfo.getLoginResponse().sportVip.surplus;
            if (StringUtils.isEmpty(status) && StringUtils.isEmpty(surplus)) {
                return "";
            } else {
                return status + "," + surplus;
            }
        }else {
            return "";
        }
    }

    @Override
    public boolean endRegister() {
        return false;
    }

    @Override
    public String getSelectionForUpdate(ContentValues values) {
        // Update selection matches rows on userAccount, the column whose value user2ContentValues
        // writes encrypted when encryption succeeds.
        return TABLE_COLUMNS[1] + " = ?";
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values) {
        // The argument is the account value already in the ContentValues, so it is compared with
        // the stored text in the same encrypted or plain form; a missing account becomes the
        // string "null" through String.valueOf.
        return new String[]{String.valueOf(values.get(TABLE_COLUMNS[1]))};
    }

    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase, QiyiContentProvider.AppAdapter.BaseDBHelper basedbhelper) {
        // Creates the full current schema in one statement, so a fresh database needs none of the
        // onUpgrade steps.
        basedbhelper.execSQL(sqlitedatabase, CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion, QiyiContentProvider.AppAdapter.BaseDBHelper basedbhelper) {
        // The thresholds below are cumulative: an old version of 70, for example, runs the steps
        // for 71, 73, 77, 79, 83 and 86 in that order, adding every column that came later.
        DebugLog.log(TAG, "oldVersion is: ", oldVersion, "new Version is: " + newVersion);
        // phone
        if (oldVersion <= 50) {
            // Each step has its own try, so a failing ALTER, such as one for a column that already
            // exists, is only logged and later steps still run.
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[18] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", TABLE_NAME, " error!");
            }
        }

        // area_code
        if (oldVersion <= 51) {
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[19] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", TABLE_NAME, " error!");
            }
        }

        // vip_level
        if (oldVersion <= 64) {
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[20] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", TABLE_NAME, " error!");
            }
        }

        // email, autoRenew
        if (oldVersion <= 71) {
            // Statements in one try run in sequence; if the email ALTER throws, autoRenew is not
            // added by this step.
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[21] + " text"); // email
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[22] + " text"); // autorenew
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", TABLE_NAME, " error!");
            }
        }

        // 添加tennis字段
        if (oldVersion <= 73) {
            // Adds the nine tennis columns, indices 23 to 31; the first failing statement skips
            // the rest of this block only.
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[23] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[24] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[25] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[26] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[27] + " text");

                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[28] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[29] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[30] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[31] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", TABLE_NAME, " error!");
            }
        }

        // 添加性别字段
        if (oldVersion <= 77) {
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[32] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table", TABLE_NAME, " error!");
            }
        }

        // 新增funVip字段
        if (oldVersion <= 79) {
            // Adds the nine fun-tier columns, indices 33 to 41, with the same
            // stop-at-first-failure behavior inside the block.
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[33] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[34] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[35] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[36] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[37] + " text");

                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[38] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[39] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[40] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[41] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table for fun", TABLE_NAME, " error!");
            }
        }

        // 新增sportVip字段
        if (oldVersion <= 83) {
            // Adds the nine sport-tier columns, indices 42 to 50, with the same
            // stop-at-first-failure behavior inside the block.
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[42] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[43] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[44] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[45] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[46] + " text");

                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[47] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[48] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[49] + " text");
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[50] + " text");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table for sport", TABLE_NAME, " error!");
            }
        }
        
        // 记录dbDataVersion
        if (oldVersion <= 86) {
            // Adds dbDataVersion as the last column; existing rows get NULL there, which
            // cursor2User reads as 0, so their fields are not decrypted.
            try {
                basedbhelper.execSQL(sqlitedatabase, "alter table " + TABLE_NAME + " add column " + TABLE_COLUMNS[51] + " integer");
            } catch (Exception e) {
                DebugLog.e(TAG, "alter table for dbDataVersion", TABLE_NAME, " error!");
            }
        }
    }

}
