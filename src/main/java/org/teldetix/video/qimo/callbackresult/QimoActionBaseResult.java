/*
 * Carries one integer error code for action callbacks, where zero means success, and moves it
 * between processes as a Parcelable. Shared SUCCESS, FAIL and NULL instances cover the fixed
 * codes, and getBooleanInstance maps a boolean onto the first two. The Parcel constructor reads
 * back the single int that writeToParcel writes.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 * QimoActionBaseResult
 * 斐狐基础实体类型，用于QimoActionCallback的Result回调
 * 
 * 正常情况下，我们使用该类做最基础的数据传递
 * 
 * 错误码使用：
 * 0--------------------------->成功，成功操作不返回特定错误码
 * -110--------------->操作失败，失败不明错误
 * 
 * </pre>
 */
public class QimoActionBaseResult implements Parcelable{
    
    /**成功*/
    public static final int ERROR_CODE_SUCCESS = 0;
    /**操作失败，失败不明错误*/
    public static final int ERROR_CODE_FAIL = -110;
    
    /**斐狐对象为null*/
    public static final int ERROR_CODE_NULL = -810;
    
    
    /**
     * Shared instances handed out by getBooleanInstance instead of new objects; mErrorCode is
     * private and has no setter, so sharing them cannot let one caller change another's result.
     */
    public static final QimoActionBaseResult SUCCESS = new QimoActionBaseResult(ERROR_CODE_SUCCESS);
    public static final QimoActionBaseResult FAIL = new QimoActionBaseResult(ERROR_CODE_FAIL);
    public static final QimoActionBaseResult NULL = new QimoActionBaseResult(ERROR_CODE_NULL);
    
    
    private int mErrorCode;

    public QimoActionBaseResult(int errorCode) {
        this.mErrorCode = errorCode;
    }
    
    /**
     * Lets subclasses start from a boolean: true stores 0 and false stores -110.
     */
    protected QimoActionBaseResult(boolean result) {
        this.mErrorCode = result ? ERROR_CODE_SUCCESS : ERROR_CODE_FAIL;
    }
    
    /**
     * Repeated calls with the same flag return the same object, so callers should compare codes,
     * not object identity with new results.
     */
    public static QimoActionBaseResult getBooleanInstance(boolean result) {
        return result ? SUCCESS : FAIL; 
    }
    
    /**
     * 只看errorCode为0即为成功，该方法便于使用
     */
    public boolean isSuccess(){
        return mErrorCode == ERROR_CODE_SUCCESS;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mErrorCode);
    }

    /**
     * Must read in the order writeToParcel writes; here that is only the error code, so adding a
     * field means changing both.
     */
    protected QimoActionBaseResult(Parcel in) {
        this.mErrorCode = in.readInt();
    }

    public static final Parcelable.Creator<QimoActionBaseResult> CREATOR = new Parcelable.Creator<QimoActionBaseResult>() {
        public QimoActionBaseResult createFromParcel(Parcel source) {
            return new QimoActionBaseResult(source);
        }

        public QimoActionBaseResult[] newArray(int size) {
            return new QimoActionBaseResult[size];
        }
    };


}
