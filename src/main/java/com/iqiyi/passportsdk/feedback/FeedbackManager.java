/*
 * Collects text entries from the passport module and hands them, joined, to the client's feedback
 * hook along with a caller's message, using a single lazily created instance.
 */
package com.iqiyi.passportsdk.feedback;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.PassportExBean;

import java.util.LinkedList;

import org.velreren.video.module.icommunication.ModuleManager;

public class FeedbackManager {

	/**
	 * The holder class is loaded only when getInstance first reads it. Class-loading rules then
	 * create the instance exactly once, even across threads.
	 */
	private static class FeedbackManagerHolder {
		public static FeedbackManager feedbackManager=new FeedbackManager();
	}
    
	public static FeedbackManager getInstance() {
		return FeedbackManagerHolder.feedbackManager;
	}
    
	public void sendFeedbackToRemote(Context ctx, String str){
		PassportExBean passportExBean = PassportExBean.obtain(130);
		// A result of any other type than LinkedList throws ClassCastException here. A null or
		// empty list returns without sending anything.
		LinkedList<String> mDatas = (LinkedList)ModuleManager.getInstance().getPassportModule().getDataFromModule(passportExBean);
		if(null == mDatas || mDatas.isEmpty()){
			return;
		}
		
		// Each entry is followed by two newlines, so ["a", "b"] becomes "a\n\nb\n\n", trailing
		// separator included.
		StringBuilder sb = new StringBuilder();
		for(String each : mDatas){
			sb.append(each);
			sb.append("\n\n");
		}
		
		sendFeedbackInnel(ctx, str, sb.toString());

	}
	
	
	private void sendFeedbackInnel(Context ctx, String message, String headInfo) {

		Passport.client().sendFeedback(ctx, message, headInfo);
		
	}
}
