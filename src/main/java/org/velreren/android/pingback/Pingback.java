/*
 * Models one pingback: a URL, a parameter map and send settings (policy, batching, HTTP method,
 * delay and retry). Static factories draw instances from a synchronized pool of ten, and chained
 * setters configure them. update fills an instance, reset clears it on recycle, and
 * clearFieldsValues zeroes the per-send flow fields. processBeforeSend runs the registered common
 * and network-security appenders at most once each and adds stime. send hands the instance to
 * PingbackManager, while the package-private handleRetry and updateSendTargetTime adjust the retry
 * count and the delay target time.
 */
package org.velreren.android.pingback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pools;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.StringUtils;
import org.velreren.android.pingback.params.PingbackParameterAppender;
import org.velreren.android.pingback.utils.PingbackStringUtils;

/**
 * <pre>
 * <b>Pingback模型类</b>
 *
 * 1. Url：{@link #initUrl(String)}，为空时使用默认Pingback Url
 * 2. Parameters：{@link #initParameters(Map)}
 * </pre>
 */
@SuppressWarnings("deprecation")
public final class Pingback implements Serializable {
    /**
     * hasValidId treats both this value and 0 as unassigned, because it requires id > 0.
     */
    public static final long ID_NOT_ASSIGNED = -1;

    private static final String TAG = "PingbackManager.PingbackClass";
    private static final long serialVersionUID = 909050000L;
    /**
     * Holds up to ten recycled instances. SynchronizedPool locks acquire and release, so factories
     * and recycle may run on different threads.
     */
    private static final Pools.Pool<Pingback> PINGBACK_POOL = new Pools.SynchronizedPool<Pingback>(10);

    /**
     * :mSendTargetTimeMillis ==> 延迟发送时的发送时间戳
     */
    private long mSendTargetTimeMillis = 0;

    /**
     * Pingback自增ID
     */
    private long id = ID_NOT_ASSIGNED;

    /**
     * 是否是Obtain出来的实例
     */
    private transient boolean isFromPool = false;

    /**
     * added timestamp ==> 添加到队列时时间戳
     */
    private transient long mAddTimestamp = 0;

    /**
     * 记录是否已经添加了固定参数
     */
    private boolean hasAddedFixedParams;

    /**
     * Records that the network-security appender has already run, so addAutoParameters does not
     * append its parameters twice.
     */
    private boolean hasAddNetSecurityParams;

    /**
     * Track ID
     */
    private long mTrackingId;

    /**
     * Pingback发送策略
     */
    private PbSendPolicy mSendPolicy;

    /**
     * Batch 支持
     */
    private PbBatchSupport mBatchType;

    /**
     * 发送方式
     */
    private PbMethod mMethod;

    /**
     * 日志内容
     */
    private Map<String, String> mParams;

    /**
     * 是否需要添加Default参数
     */
    private boolean mAddDefaultParams;

    private String mPingbackUrl;

    private long mCreateAt;

    /**
     * 延迟一段时间后才执行这个pb,单位毫秒
     */
    private long mDelayTimeMillis;

    /**
     * 当前重试的次数
     */
    private int mRetryCount;

    /**
     * 最大重试的次数
     */
    private int mMaxRetry;

    /**
     * 是否需要添加网络安全参数
     */
    private boolean mAddNetSecurityParams;

    /**
     * 不带参数的Url地址，缓存起来
     */
    private String mPingbackHost;

    /**
     * 剥离出来的parameters部分
     */
    private Map<String, String> mQueryParams;

    /**
     * Both constructors route through update, so a directly built instance gets the same
     * timestamps, cleared flow fields and debug validation as a pooled one.
     */
    @Deprecated
    protected Pingback(String pingbackUrl,
            @Nullable Map<String, String> params,
            PbSendPolicy sendPolicy,
            PbBatchSupport batchType,
            PbMethod method,
            boolean addDefaultParams) {
        update(pingbackUrl, params, sendPolicy, batchType, method, addDefaultParams);
    }

    private static PbMethod getDefaultMethod() {
        return PbMethod.GET;
    }

    /**
     * Create an instant Pingback which will send immediately.
     *
     * @return Pingback
     */
    public static Pingback instantPingback() {
        return obtainByPolicy(PbSendPolicy.IMMEDIATELY);
    }

    /**
     * Create an accumulate Pingback.
     *
     * @return Pingback
     */
    public static Pingback accumulatePingback() {
        return obtainByPolicy(PbSendPolicy.ACCUMULATE);
    }

    /**
     * Create a delay Pingback which will send after a delay of
     * {@code delayTimeMillis}
     *
     * @param delayTimeMillis delay in millisecond
     */
    public static Pingback delayPingback(long delayTimeMillis) {
        // Delays under 1000 ms are turned back into IMMEDIATELY by setDelayTimeMillis, so for
        // example delayPingback(500) returns an instant pingback.
        return obtainByPolicy(PbSendPolicy.DELAY).setDelayTimeMillis(delayTimeMillis);
    }

    private static Pingback obtainByPolicy(PbSendPolicy policy) {
        // A null URL and null params are allowed here: getUrl later substitutes the registry
        // default, and the map is created on first use.
        return obtain(null, null, policy, true);
    }

    /**
     * 立即发送且不添加默认参数的Pingback
     *
     * @param url Pingback Url
     * @return Pingback
     */
    @Deprecated
    public static Pingback obtainNoBatch(String url) {
        return instantPingback().initUrl(url).disableDefaultParams();
    }

    @Deprecated
    public static Pingback obtain(String url) {
        return instantPingback().initUrl(url);
    }

    @Deprecated
    public static Pingback obtain(Map<String, String> parameters) {
        return instantPingback().initParameters(parameters);
    }

    @Deprecated
    public static Pingback obtain() {
        return instantPingback();
    }

    @Deprecated
    public static Pingback obtain(String url, Map<String, String> parameters) {
        return instantPingback().initUrl(url).initParameters(parameters);
    }

    @Deprecated
    public static Pingback obtainBatch(String url, Map<String, String> parameters) {
        return accumulatePingback().initUrl(url).initParameters(parameters);
    }

    @Deprecated
    public static Pingback obtain(String pingbackUrl, @Nullable Map<String, String> params,
            PbSendPolicy sendPolicy,
            boolean addDefaultParams) {
        // acquire returns null when the pool is empty, so a new instance is built; otherwise the
        // recycled instance is overwritten by update.
        Pingback pingback = PINGBACK_POOL.acquire();
        if (pingback == null) {
            PingbackLog.v(TAG, "Create new");
            pingback = new Pingback(pingbackUrl, params, sendPolicy, PbBatchSupport.BATCH, getDefaultMethod(), addDefaultParams);
        } else {
            PingbackLog.v(TAG, "Obtained from pool");
            pingback.update(pingbackUrl, params, sendPolicy, PbBatchSupport.BATCH, getDefaultMethod(), addDefaultParams);
        }
        // This must follow update, because update calls clearFieldsValues, which sets isFromPool
        // back to false; without this line the instance would never be recycled.
        pingback.setFromPool(true);

        return pingback;
    }

    /**
     * 重置并回收到对象池
     */
    public void recycle() {
        if (isFromPool) {
            // reset clears isFromPool, so a second recycle call on the same instance does nothing.
            // The catch covers SynchronizedPool's IllegalStateException when the instance is
            // already in the pool.
            reset();
            try {
                if (!PINGBACK_POOL.release(this)) {
                    PingbackLog.v(TAG, "Pool is full.");
                } else {
                    PingbackLog.v(TAG, "Pingback recycled.");
                }
            } catch (IllegalStateException e) {
                PingbackLog.v(TAG, "Already in pool.");
            }
        }
    }

    @Deprecated
    protected Pingback(String url, @Nullable Map<String, String> parameters, PbSendPolicy sendPolicy,
            boolean addDefaultParams) {
        this(url, parameters, sendPolicy, PbBatchSupport.BATCH, getDefaultMethod(), addDefaultParams);
    }

    /**
     * 更新pb
     */
    private void update(String pingbackUrl, @Nullable Map<String, String> params,
            PbSendPolicy sendPolicy,
            PbBatchSupport batchType,
            PbMethod method,
            boolean addDefaultParams) {
        this.mPingbackUrl = pingbackUrl;
        this.mParams = params;
        this.mSendPolicy = sendPolicy;
        this.mBatchType = batchType;
        this.mMethod = method;
        this.mAddDefaultParams = addDefaultParams;

        // The creation time also serves as the tracking id and later becomes the default stime
        // parameter.
        this.mCreateAt = System.currentTimeMillis();
        this.mTrackingId = this.mCreateAt;
        clearFieldsValues();
        // Validates properties after creation
        validate();
    }


    /**
     * 回收时重置Pingback属性
     */
    private void reset() {
        mPingbackUrl = null;
        mParams = null;
        // A recycled instance carries ACCUMULATE, BATCH, GET and default params on, but the next
        // obtain overwrites all of these through update.
        mSendPolicy = PbSendPolicy.ACCUMULATE;
        mBatchType = PbBatchSupport.BATCH;
        mMethod = getDefaultMethod();
        mAddDefaultParams = true;

        mCreateAt = -1;
        mTrackingId = -1;
        clearFieldsValues();
    }

    /**
     * 重置内部流程字段值
     */
    private void clearFieldsValues() {
        mDelayTimeMillis = 0;
        mRetryCount = 0;
        mMaxRetry = 0;
        mSendTargetTimeMillis = 0L;

        // Reset cached value
        mQueryParams = null;
        mPingbackHost = null;

        isFromPool = false;
        mAddTimestamp = -1;
        id = ID_NOT_ASSIGNED;
        hasAddedFixedParams = false;
        hasAddNetSecurityParams = false;
    }

    public Pingback initUrl(String mPingbackUrl) {
        this.mPingbackUrl = mPingbackUrl;
        return this;
    }

    /**
     * The caller's map is stored as given, not copied. A second call throws in debug builds; in
     * release builds it merges into the existing map, which may be the map an earlier caller
     * passed in.
     */
    public Pingback initParameters(Map<String, String> parameters) {
        if (parameters != null) {
            if (this.mParams == null) {
                this.mParams = parameters;
            } else {
                if (PingbackLog.isDebug()) {
                    throw new PingbackRuntimeException("Parameters already initialized");
                }
                // Go non-debug forward
                this.mParams.putAll(parameters);
            }
        }
        return this;
    }

    public Pingback useGetMethod() {
        mMethod = PbMethod.GET;
        return this;
    }

    public Pingback usePostMethod() {
        mMethod = PbMethod.POST;
        return this;
    }

    public Pingback disableBatch() {
        mBatchType = PbBatchSupport.NO_BATCH;
        return this;
    }

    public Pingback setMethod(PbMethod pbMethod) {
        mMethod = pbMethod;
        return this;
    }

    @Deprecated
    public Pingback setBatchType(PbBatchSupport batchType) {
        this.mBatchType = batchType;
        return this;
    }

    public final String getUrl() {
        // An empty URL is replaced by the registry default and stored, so later calls and
        // parseUrlInfo see the resolved value.
        if (StringUtils.isEmpty(mPingbackUrl)) {
            mPingbackUrl = PingbackParameterRegistry.getInstance().getDefaultPingbackUrl();
        }
        return mPingbackUrl;
    }

    /**
     * 在Pingback发送前处理
     */
    public final void processBeforeSend() {
        addAutoParameters();
    }

    /**
     * Never returns null, because initParamsMap creates an empty map. In debug builds the auto
     * parameters are also added here, so the map seen while debugging includes them before
     * processBeforeSend runs.
     */
    @NonNull
    public final Map<String, String> getParams() {
        initParamsMap();
        if (PingbackLog.isDebug()) {
            addAutoParameters();
        }
        return mParams;
    }

    private void addAutoParameters() {


        // The flags make each appender run at most once per instance, even though both
        // processBeforeSend and debug getParams call this method. A missing common appender still
        // sets the flag, so it is not looked up again.
        if (mAddDefaultParams && !hasAddedFixedParams) {
            PingbackParameterAppender paramsAppender = PingbackParameterRegistry.getInstance().getCommonParameter(getUrl());
            if (paramsAppender != null) {
                paramsAppender.appendParameter(this);
            } else {
                PingbackLog.w(TAG, "No common parameters registered for url: ", getUrl());
            }
            hasAddedFixedParams = true;
        }


        if (mAddNetSecurityParams
                && !hasAddNetSecurityParams) {
            initParamsMap();
            PingbackParameterAppender netSecurityAppender = PingbackParameterRegistry.getInstance().getNetworkSecurityParameterAppender();
            if (netSecurityAppender != null) {
                netSecurityAppender.appendParameter(this);
            }
            hasAddNetSecurityParams = true;
        }

        // url中没有stime时，以创建时间添加参数"stime"
        if (!TextUtils.isEmpty(getUrl())
                && !getUrl().contains("stime=")) {
            // stime is added only when the URL carries no "stime=" and the map has no stime key,
            // so a caller-supplied stime wins.
            addParamIfNotContains("stime", String.valueOf(mCreateAt));
        }
    }

    /**
     * A null value is dropped silently instead of storing a null entry; an existing key is
     * overwritten.
     */
    public Pingback addParam(@NonNull String key, @Nullable String value) {
        initParamsMap();
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public Pingback addParamIfNotContains(@NonNull String key, @Nullable String value) {
        // A null map means the key cannot be present, so addParam runs and creates the map.
        if (mParams != null && mParams.containsKey(key)) {
            return this;
        }
        return addParam(key, value);
    }

    public Pingback addParams(Map<String, String> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return this;
        }
        if (mParams == null) {
            // The new map is sized to the incoming map, and putAll then copies its entries in
            // iteration order.
            mParams = new LinkedHashMap<>(parameters.size());
        }

        mParams.putAll(parameters);
        return this;
    }

    private void initParamsMap() {
        if (mParams == null) {
            mParams = new LinkedHashMap<>();
        }
    }

    public Pingback setGuaranteed(boolean guaranteed) {
        if (guaranteed) {
            // Guaranteed delivery means the maximum of 10 retries; like every retry setter, this
            // goes through setMaxRetry.
            setMaxRetry(10);
        } else {
            setMaxRetry(0);
        }
        return this;
    }

    public Pingback setDelayTimeMillis(long delayTimeMillis) {
        //小于1000就不当成延迟发送
        if (delayTimeMillis >= 1000) {
            mDelayTimeMillis = delayTimeMillis;
            mSendPolicy = PbSendPolicy.DELAY;
            PingbackLog.i(TAG, "Set delay: ", delayTimeMillis, " ms");
        } else {
            mDelayTimeMillis = 0;
            mSendTargetTimeMillis = 0;
            mSendPolicy = PbSendPolicy.IMMEDIATELY;
        }
        return this;
    }

    public Pingback setDelayTimeSeconds(long delayTimeSeconds) {
        // Seconds are converted to milliseconds, so 1 becomes 1000 and becomes a delay, while 0
        // becomes immediate.
        return setDelayTimeMillis(delayTimeSeconds * 1000);
    }

    public Pingback setAddDefaultParams(boolean addDefaultParams) {
        this.mAddDefaultParams = addDefaultParams;
        return this;
    }

    public Pingback disableDefaultParams() {
        mAddDefaultParams = false;
        return this;
    }

    /**
     * 设置是否添加网络安全参数
     */
    public Pingback setAddNetSecurityParams(boolean addNetSecurityParams) {
        mAddNetSecurityParams = addNetSecurityParams;
        return this;
    }

    public boolean isAddNetSecurityParams(){
        return mAddNetSecurityParams;
    }

    public Pingback enableRetry() {
        return setMaxRetry(3);
    }

    public Pingback enableRetry(int times) {
        return setMaxRetry(times);
    }

    public Pingback disableRetry() {
        return setMaxRetry(0);
    }

    boolean isRetryPingback() {
        return mMaxRetry != 0;
    }

    public Pingback setMaxRetry(int maxRetry) {
        // Once any retry setter has run, mRetryCount is 1, so later calls return without change
        // and the first retry setting sticks.
        if (mRetryCount > 0) {
            return this;
        }
        // Values of 10 or more are capped at 10, and toString labels that level as Guaranteed.
        // Zero and negative values are stored as given.
        if (maxRetry >= 10) {
            //最大支持重试10次
            this.mMaxRetry = 10;
        } else {
            this.mMaxRetry = maxRetry;
        }
        // Counting starts at 1, so handleRetry compares this count against mMaxRetry, and
        // enableRetry's 3 allows two retries.
        mRetryCount = 1;
        return this;
    }

    long updateSendTargetTime() {
        if (mSendPolicy == PbSendPolicy.DELAY) {
            // Only the DELAY policy gets an absolute target time (now plus the delay); every other
            // policy resets it to 0.
            mSendTargetTimeMillis = System.currentTimeMillis() + mDelayTimeMillis;
            PingbackLog.v(TAG, "Delay target time updated: ", mSendTargetTimeMillis);
        } else {
            mSendTargetTimeMillis = 0;
        }
        return mSendTargetTimeMillis;
    }

    public void setId(long id) {
        this.id = id;
    }

    void resetId() {
        id = ID_NOT_ASSIGNED;
    }

    public long getId() {
        return id;
    }

    public boolean hasValidId() {
        return id > 0;
    }

    public PbSendPolicy getSendPolicy() {
        return mSendPolicy;
    }

    public PbMethod getMethod() {
        return mMethod;
    }

    public PbBatchSupport getBatchType() {
        return mBatchType;
    }

    public long getSendTargetTimeMillis() {
        return mSendTargetTimeMillis;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public int getMaxRetry() {
        return mMaxRetry;
    }

    public long getDelayTimeMillis() {
        return mDelayTimeMillis;
    }

    public boolean isAddDefaultParams() {
        return mAddDefaultParams;
    }

    // Extract and cache portions of Url
    private void parseUrlInfo() {
        // The cache is filled on first use and cleared only by clearFieldsValues. The URL is split
        // at its first '?': "h/p?a=1&b=2" gives host "h/p" and query "a=1&b=2", and a URL without
        // '?' passes a null query to the parser.
        if (mPingbackHost == null) {
            String url = getUrl();
            String queryParams = null;
            if (url.indexOf('?') >= 0) {
                String[] parts = url.split("\\?", 2);
                mPingbackHost = parts[0];
                queryParams = parts[1];
            } else {
                mPingbackHost = url;
            }

            mQueryParams = PingbackStringUtils.parseQueryParams(queryParams);
        }
    }

    public final String getHost() {
        parseUrlInfo();
        return mPingbackHost;
    }

    public final Map<String, String> getQueryParams() {
        parseUrlInfo();
        return mQueryParams;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Pingback{");
        sb.append("trackId=").append(mTrackingId);
        sb.append(", id=").append(id);
        sb.append(", mSendPolicy=").append(mSendPolicy);
        sb.append(", mBatchType=").append(mBatchType);
        sb.append(", mPbMethod=").append(mMethod);
        sb.append(", mAddDefaultParams=").append(mAddDefaultParams);
        if (mMaxRetry >= 10) {
            sb.append(", Retry=[Guaranteed], Requested=").append(mRetryCount);
        } else if (mMaxRetry > 0) {
            sb.append(", Retry=").append(mRetryCount).append('/').append(mMaxRetry);
        } else {
            sb.append(", Retry=[DISABLED]");
        }
        sb.append(", mParams=").append(mParams);
        sb.append(", mUrl=").append(mPingbackUrl);
        sb.append('}');
        return sb.toString();
    }

    @VisibleForTesting
    public void setFromPool(boolean fromPool) {
        isFromPool = fromPool;
    }

    /**
     * Checks whether Pingback properties get invalids.
     */
    private void validate() {
        // All checks here are debug-only and only log; they never change fields or throw.
        if (!PingbackLog.isDebug()) return;

        if (!TextUtils.isEmpty(mPingbackUrl)) {
            boolean hasUrlParameters = mPingbackUrl.indexOf('?') >= 0;
            if (hasUrlParameters) {
                if (mMethod == PbMethod.GET) {
                    PingbackLog.i(TAG, "Passing pingback parameters in Url query string! -- ", mPingbackUrl);
                } else {
                    PingbackLog.w(TAG, "Passing pingback parameters in Url query string while Posting -- ", mPingbackUrl);
                }
            }
        }

        // The delay is read after clearFieldsValues has already zeroed it, so from update this
        // branch only sees a delay of 0.
        if (mDelayTimeMillis > 0 && mSendPolicy != PbSendPolicy.DELAY) {
            PingbackLog.w(TAG, new RuntimeException("Invalid Pingback config: Set a delay time but mSendPolicy is not DELAY!"));
        }
    }

    public long getAddTimestamp() {
        return mAddTimestamp;
    }

    public void setAddTimestamp(long addTimestamp) {
        this.mAddTimestamp = addTimestamp;
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    boolean handleRetry() {
        // Worked example with enableRetry(): the count starts at 1. The first call uses retryTimes
        // 1, giving a 10 s delay, count 2 and retry_times=1. The second uses 2, giving a 20 s
        // delay and count 3. The third returns false.
        if (mRetryCount >= mMaxRetry) {
            return false;
        }
        //重试时，根据次数进行延迟发送
        long retryTimes = mRetryCount;
        long deltaTime = 10 * retryTimes;
        //最大不超过300秒
        deltaTime = deltaTime > 300 ? 300 : deltaTime;
        mRetryCount++;
        setDelayTimeSeconds(deltaTime);
        addParam("retry_times", String.valueOf(retryTimes));
        return true;
    }

    /**
     * Short-cut method to send 'this' pingback.
     */
    public final void send() {
        // Queuing, batching and the actual network send happen inside PingbackManager; this
        // instance is only handed over.
        PingbackManager.getInstance().addPingback(this);
    }
}
