/*
 * Stores the passport user through UserRecordOperator. load reads the latest active record and
 * returns it whole only when its status is LOGIN. Otherwise it returns a fresh UserInfo that
 * carries only the account, last icon and area code, so no session data survives a logout. save
 * makes sure the write is queued from a looper thread, then runs saveOrUpdate as a background DB
 * task.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.basecore.db.AbstractTask;
import org.velreren.basecore.db.DbOperationWrapper;

public class DemoUserCache implements UserCache {
  private UserRecordOperator mUserOp;

  public DemoUserCache(Context context) {
    mUserOp = new UserRecordOperator(context);
  }

  @Override
  public UserInfo load() {
    UserInfo info = mUserOp.getLatestActiveUser();
    // info is used without a null check, so getLatestActiveUser must always return an object.
    if (info.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
      if(info.getLoginResponse() != null) {
        info.setAuth(info.getLoginResponse().cookie_qencry); // 初始化UserInfo 中的auth
      }
      return info;
    } else {
      UserInfo restored = new UserInfo();
      restored.setUserAccount(info.getUserAccount());
      restored.setLastIcon(info.getLastIcon());
      restored.setAreaCode(info.getAreaCode());
      return restored;
    }
  }

  @Override
  public void save(final UserInfo userInfo) {
    if (Looper.myLooper() == null) {
      // Can be called by non-looper thread, so post to the main looper
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          save_(userInfo);
        }
      });
    } else {
      save_(userInfo);
    }
  }

  private void save_(final UserInfo userInfo) {
    // write user info into db in the background
    DbOperationWrapper.addDBTask(new AbstractTask(null) {

      @Override
      protected void doInBackground() {
        mUserOp.saveOrUpdate(userInfo);
      }
    });
  }

}
