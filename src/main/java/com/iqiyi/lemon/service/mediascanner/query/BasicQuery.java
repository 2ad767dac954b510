/*
 * Holds the state shared by queries: the result callback, the lifecycle status as a QueryStatus
 * val, and the album category that AlbumInfoDBQuery compares against over markers. Status starts
 * as Idle, and the setters store values without checking transitions.
 */
package com.iqiyi.lemon.service.mediascanner.query;

public abstract class BasicQuery implements Query
{
    protected QueryCallback mQueryCallback = null;
    protected int mStatus = QueryStatus.Idle.val;    // idle by default.
    protected String mAlbumCategory;

    public String getAlbumCategory()
    {
        return mAlbumCategory;
    }

    public void setAlbumCategory(String albumCategory)
    {
        this.mAlbumCategory = albumCategory;
    }

    @Override
    public void setQueryCallback(QueryCallback callback)
    {
        this.mQueryCallback = callback;
    }

    @Override
    public int getStatus()
    {
        return mStatus;
    }

    @Override
    public void setStatus(int status)
    {
        this.mStatus = status;
    }
}
