/*
 * Maps the host part of an in-app URI to a screen entry and turns that URI into something Android
 * can show. The constructor builds one lookup table of UrlMappingSpecItem rows. urlMapping finds
 * the row for a Uri's host, and parseUrlScheme, handleUriActivity and handleUrlFragment all route
 * through it. Every row in the table names exactly one of an activity class or a fragment class,
 * plus style flags and a login flag. In both Intent and Fragment outputs the original Uri travels
 * along under PARAM_KEY_URI, so the target screen can read its own path and query.
 */
package com.iqiyi.lemon.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.demo.DataDemoFragment;
import com.iqiyi.lemon.demo.DebugDemoFragment;
import com.iqiyi.lemon.demo.HomeActivity;
import com.iqiyi.lemon.demo.HomeFragment;
import com.iqiyi.lemon.demo.ListDemoFragment;
import com.iqiyi.lemon.demo.PlayerDemoFragment;
import com.iqiyi.lemon.demo.SchemeDemoFragment;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.AlbumWebMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.fragment.scene.AlbumFeedMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.fragment.scene.FeedPublishDeleteMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.fragment.scene.FeedPublishSelectMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.fragment.scene.HomeFeedMediaDetailFragment;
import com.iqiyi.lemon.ui.cert.fragment.EduInfoFragment;
import com.iqiyi.lemon.ui.cert.fragment.EduInfoNameSexFragment;
import com.iqiyi.lemon.ui.cert.fragment.EduInfoTabFragment;
import com.iqiyi.lemon.ui.cert.fragment.InfoAuthFragment;
import com.iqiyi.lemon.ui.cert.fragment.InfoAuthInterceptorFragment;
import com.iqiyi.lemon.ui.cert.fragment.RoleSelectionFragment;
import com.iqiyi.lemon.ui.cert.fragment.WorkInfoFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumFeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicDelFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedCommentDetailFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedDetailFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedMessageListFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedTabFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFavoritesListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFeedListFragment;
import com.iqiyi.lemon.ui.feedpublish.fragment.FeedPublishFragment;
import com.iqiyi.lemon.ui.feedpublish.fragment.SelectShareAlbumFragment;
import com.iqiyi.lemon.ui.feedpublish.fragment.SelectSystemMediaFragment;
import com.iqiyi.lemon.ui.followshot.fragment.FollowShotFragment;
import com.iqiyi.lemon.ui.gifrecord.fragment.GifRecordFragment;
import com.iqiyi.lemon.ui.gifrecord.fragment.PreviewFragment;
import com.iqiyi.lemon.ui.home.HomePageActivity;
import com.iqiyi.lemon.ui.home.HomeTabFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.CheckPermissonFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.ChoosePicFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.MediaDetailFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.PersonListFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.SelectPreviewMediaDetailFragment;
import com.iqiyi.lemon.ui.localalbum.selector.fragment.LocalAlbumSelectFragment;
import com.iqiyi.lemon.ui.mycenter.AboutUsFragment;
import com.iqiyi.lemon.ui.mycenter.EditAvatarFragment;
import com.iqiyi.lemon.ui.mycenter.MyAlbumFragment;
import com.iqiyi.lemon.ui.mycenter.PersCentExperienceFragment;
import com.iqiyi.lemon.ui.mycenter.PrivacySettingFragment;
import com.iqiyi.lemon.ui.mycenter.SettingFragment;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.ui.plate.fragment.MyPlateListFragment;
import com.iqiyi.lemon.ui.plate.fragment.PlateListFragment;
import com.iqiyi.lemon.ui.search.fragment.SearchFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.AlbumCreateFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.AlbumMemberManageFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.AlbumMemberTabFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.AlbumMemberWatchingFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.AlbumTypeSelectFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.ShareAlbumCreateFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.ShareMediaDetailFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumDetailFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumFragment;
import com.iqiyi.lemon.ui.splash.SplashFragment;
import com.iqiyi.lemon.ui.webview.WebviewFragment;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class UrlMappingManager {
	private final static String TAG = "UrlMappingManager";
	/**
	 * Key under which the source Uri is stored, as a Parcelable extra on Intents from
	 * handleUriActivity and as a Parcelable argument on Fragments from handleUrlFragment, so
	 * receivers read it with the same key either way.
	 */
	public static final String PARAM_KEY_URI = "PARAM_KEY_URI";
	/**
	 * Lookup table, assigned only by initUrlMappingSpec, which only the constructor calls.
	 */
	private UrlMappingSpec urlMappingSpec;
	
	/**
	 * Builds the table eagerly, so each new manager re-evaluates the SchemeUtil host getters and
	 * allocates a fresh table, and lookups work right after construction.
	 */
	public UrlMappingManager(){
		initUrlMappingSpec();
	}
	
	/**
	 * Declares the host-to-screen table, and order matters: UrlMappingSpec.getItem scans front to
	 * back and returns the first host that matches ignoring case, so if two rows ever share a host
	 * the later one can never be reached. Each row carries a host, an activity class or null, a
	 * fragment class or null, a bit-OR of UrlMappingSpec style flags, and shouldLogin, which is
	 * false in every row here.
	 */
	private void initUrlMappingSpec(){
		// Style values combine flags with bitwise OR; for example the feeddetail row uses
		// Style_No_ActionBar|Style_AdjustResize, which is 2|16 = 18, and the check-permission row
		// uses Style_Full_Screen|Style_No_ActionBar, which is 1|2 = 3.
		UrlMappingSpecItem[] items = new UrlMappingSpecItem[]{
				//host				activity		fragment			style			shouldLogin
				
				new UrlMappingSpecItem("splashinternal",			null,	SplashFragment.class,			UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem("homeinternal",				null,	HomeFragment.class,				UrlMappingSpec.Style_Default,	false),
				new UrlMappingSpecItem("home",			HomeActivity.class,	null,							UrlMappingSpec.Style_Default, 		false),
				
				new UrlMappingSpecItem(SchemeUtil.getLocalMediaDetailHost(),	null,		MediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getShareMediaDetailHost(),	null,		ShareMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getSelectPreviewLocalMediaDetailHost(),	null,		SelectPreviewMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getHomeFeedMediaDetailHost(),	null,		HomeFeedMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getAlbumFeedMediaDetailHost(),	null,		AlbumFeedMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getAlbumWebMediaDetailHost(),	null,		AlbumWebMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getFeedPublishSelectMediaDetailHost(),	null,		FeedPublishSelectMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getFeedPublishDeleteMediaDetailHost(),	null,		FeedPublishDeleteMediaDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),

				new UrlMappingSpecItem(SchemeUtil.getHomeTablHost(),	null,		HomeTabFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getSharedAlbumHost(),	null,		SharedAlbumFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getLocalAlbumSelectHost(),	null,		LocalAlbumSelectFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getAlbumCreateHost(),	null,		AlbumCreateFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getAlbumCreateTypeSelectHost(),	null,		AlbumTypeSelectFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getShareAlbumCreateHost(),	null,		ShareAlbumCreateFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getSharedAlbumDetailHost(),	null,		SharedAlbumDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getLocalAlbumDetailHost(),	null,		LocalAlbumDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getHomePageHost(),	HomePageActivity.class,		null,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getLocalAlbumHost(),	null,	        LocalAlbumFragment.class,	        UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getPersonListHost(),	null,	PersonListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getCheckPermissionHost(),	null,	CheckPermissonFragment.class,	UrlMappingSpec.Style_Full_Screen|UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getFollowShotHost(),	null,	FollowShotFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getSearchHost(),	null,	SearchFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getChoosePicHost(),	null,	ChoosePicFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getAlbumMemberManageHost(),	null,	AlbumMemberManageFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem(SchemeUtil.getInfoAuthTabHost(),	null,	InfoAuthFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getAlbumMemberWatchingHost(),	null,	AlbumMemberWatchingFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getAlbumMemberTabHost(),	null,	AlbumMemberTabFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getEduInfoHost(),	null,	EduInfoFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getPersonalCenterExperienceInfoEditHost(),	null,	PersCentExperienceFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem(SchemeUtil.getEduInfoNameHost(),	null,	EduInfoNameSexFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
            
				new UrlMappingSpecItem("feedlist",	null,	FeedListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("myfeedlist",	null,	MyFeedListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("myfavotiteslist",	null,	MyFavoritesListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("albumfeedlist",	null,	AlbumFeedListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("platelist",	null,	PlateListFragment.class,	        UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("myplatelist",	null,	MyPlateListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("mycenter",	null,	UserCenterFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem("editavatar",	null,	EditAvatarFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem("myalbum",	null,	MyAlbumFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("feedtab",	null,	FeedTabFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("albumpic",	null,	AlbumPicFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("albumpicdelete",	null,	AlbumPicDelFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("feedpublish",	null,	FeedPublishFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("selectalbumhost",	null,	SelectShareAlbumFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("selectSystemMedia",	null,	SelectSystemMediaFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
                new UrlMappingSpecItem("feeddetail",	null,	FeedDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_AdjustResize,	false),
                new UrlMappingSpecItem("feedcommentdetail",	null,	FeedCommentDetailFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_AdjustResize,	false),
                new UrlMappingSpecItem("feedmessagelist",	null,	FeedMessageListFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),

				new UrlMappingSpecItem("eduinfotabhost",	null,	EduInfoTabFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem("roleselection",	null,	RoleSelectionFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem("workinfo",	null,	WorkInfoFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),
				new UrlMappingSpecItem("infoauthinterceptor",	null,	InfoAuthInterceptorFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),

				new UrlMappingSpecItem("listdemo",	null,	ListDemoFragment.class,	UrlMappingSpec.Style_Default,	false),
				new UrlMappingSpecItem("datademo",	null,	DataDemoFragment.class,	UrlMappingSpec.Style_Default,	false),
				new UrlMappingSpecItem("schemedemo",	null,	SchemeDemoFragment.class,	UrlMappingSpec.Style_Default,	false),
				new UrlMappingSpecItem("debugdemo",	null,	DebugDemoFragment.class,	UrlMappingSpec.Style_Default,	false),
				new UrlMappingSpecItem("playerdemo",	null,	PlayerDemoFragment.class,	UrlMappingSpec.Style_Full_Screen|UrlMappingSpec.Style_Transparent_ActionBar,	false),

				new UrlMappingSpecItem(SchemeUtil.getSettingHost(),	null,	SettingFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_ORIENTATION_PORTRAIT,	false),
				new UrlMappingSpecItem("privacysetting",	null,	PrivacySettingFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_ORIENTATION_PORTRAIT,	false),
				new UrlMappingSpecItem(SchemeUtil.getAboutUsHost(),	null,	AboutUsFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_ORIENTATION_PORTRAIT,	false),
				new UrlMappingSpecItem(SchemeUtil.getWebviewHost(),	null,	WebviewFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_ORIENTATION_PORTRAIT,	false),

                new UrlMappingSpecItem("camera",	null,	GifRecordFragment.class,	UrlMappingSpec.Style_No_ActionBar|UrlMappingSpec.Style_ORIENTATION_PORTRAIT,	false),
				new UrlMappingSpecItem("preview",	null,	PreviewFragment.class,	UrlMappingSpec.Style_No_ActionBar,	false),

		};
		// The spec keeps this same array reference rather than a copy.
		urlMappingSpec = new UrlMappingSpec(items);	
	}
	
	public UrlMappingSpecItem urlMapping(Uri uri){
		// Needed because the debug logging below dereferences uri.
		if(uri == null){
			return null;
		}
		// Logging runs on every lookup, including the ones made inside parseUrlScheme and the two
		// handle methods.
		QiyiLog.d(TAG, "uri : " + uri.toString());
		QiyiLog.d(TAG, "scheme : " + uri.getScheme() + ", host : " + uri.getHost() 
				+ ", path : " + uri.getPath() + ", query : " + uri.getQuery());
		return urlMappingSpec.getItem(uri.getHost());
	}
	
	/**
	 * Parses a raw string and returns it as a Uri only if its host is in the table, so a non-null
	 * result is certain to find a row in urlMapping. Empty input returns null before parsing, and
	 * an unknown host gives null rather than the parsed Uri.
	 */
	public Uri parseUrlScheme(String scheme){
		if(StringUtil.isEmpty(scheme)){
			return null;
		}
		Uri uri = Uri.parse(scheme);
		// The row itself is discarded; the call serves only as a membership test, and it logs the
		// Uri as a side effect.
		if(urlMapping(uri) == null){
			return null;
		}
		return uri;
	}
	
	/**
	 * Builds an Intent for a Uri. When the host maps to a row with an activity class, the Intent
	 * is explicit to that class and carries the Uri as an extra. Otherwise it falls back to an
	 * implicit view Intent with the Uri as data, which leaves resolution to the system's intent
	 * filters. This fallback covers unknown hosts, fragment-only rows such as feeddetail, and a
	 * null Uri. Never returns null.
	 */
	public Intent handleUriActivity(Context context, Uri uri){
		Intent intent;
		UrlMappingSpecItem specItem = urlMapping(uri);
		if(specItem == null || specItem.activity == null){
			// The action string is the value of Intent.ACTION_VIEW.
			intent = new Intent("android.intent.action.VIEW", uri);
		} else {
			intent = new Intent(context, specItem.activity);
			// On this path the Uri is not set as Intent data, so the receiving activity must read
			// it through PARAM_KEY_URI.
			intent.putExtra(PARAM_KEY_URI, uri);
		}
		return intent;
	}
	
	/**
	 * Creates a Fragment for a Uri whose host maps to a fragment-class row, and returns null for
	 * unknown hosts, activity-only rows such as home, or a null Uri. The fragment is created by
	 * reflection and given a fresh arguments Bundle holding the Uri.
	 */
	public Fragment handleUrlFragment(Uri uri){
		UrlMappingSpecItem specItem = urlMapping(uri);
		if(specItem == null || specItem.fragment == null){
			return null;
		}
		Fragment fragment = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor. If that is missing or
			// throws, or the class is not a support Fragment, the exception is caught and printed
			// and the method returns null instead of propagating.
			fragment = (Fragment)specItem.fragment.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fragment != null){
			// Arguments are attached only on success; setArguments replaces any Bundle the
			// fragment set itself, so the Uri is the only argument passed this way.
			Bundle args = new Bundle();
			args.putParcelable(UrlMappingManager.PARAM_KEY_URI, uri);
			fragment.setArguments(args);
		}
		// Null here means either no fragment mapping or a failed instantiation, and callers cannot
		// tell which from the return value.
		return fragment;
	}
}
