/*
 * Holds a mutable description of one subscription item: its TV id, sub TV id and source module
 * tag, plus optional c1, s1, image address, title and movie id. The constructor fixes the three
 * identifying values, and every other field starts null until a setter fills it. Getters return
 * what was stored, except getC1 and getS1, which turn null into an empty string so callers can
 * concatenate or compare without a null check.
 */
package org.velreren.video.module.qypage.exbean;

public class QySubscriptionBean {

    /**
     * 来源-播放器
     */
    public static final String FORM_MODULE_PLAYER = "FORM_MODULE_PLAYER";

    /**
     * 来源-RN
     */
    public static final String FORM_MODULE_RN = "FORM_MODULE_RN";

    /**
     * 来源-卡片
     */
    public static final String FORM_MODULE_CARD ="FORM_MODULE_CARD";


    /**
     * 来源，格式为：FORM_MODULE_ + 模块名称（大写）
     */
    private String mFromModule;
    /**
     * TVID
     */
    private String mTvId;
    /**
     * 子TVID
     */
    private String mSubTvId;
    /**
     * 未设置时 getC1() 返回空串
     */
    private String c1;
    /**
     * 未设置时 getS1() 返回空串
     */
    private String s1;
    /**
     * 图片地址
     */
    private String mImgUrl;
    /**
     * 标题
     */
    private String mTitle;
    /**
     * movieid
     */
    private String mMovieId;


    /**
     * The source tag is stored as given; nothing checks it against the FORM_MODULE_ constants, so
     * a null or any other string passes through unchanged.
     */
    public QySubscriptionBean(String tvId, String subTvId, String fromModule) {
        mTvId = tvId;
        mSubTvId = subTvId;
        mFromModule = fromModule;
    }

    public String getTvId() {
        return mTvId;
    }

    public void setTvId(String tvId) {
        mTvId = tvId;
    }

    public String getS1() {
        return s1 == null ? "" : s1;
    }

    public String getC1() {
        return c1 == null ? "" : c1;
    }

    public String getSubTvId() {
        return mSubTvId;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public void setSubTvId(String subTvId) {
        mSubTvId = subTvId;
    }

    public String getFromModule() {
        return mFromModule;
    }

    public void setFromModule(String fromModule) {
        mFromModule = fromModule;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getMovieId() {
        return mMovieId;
    }

    public void setMovieId(String movieId) {
        mMovieId = movieId;
    }
}
