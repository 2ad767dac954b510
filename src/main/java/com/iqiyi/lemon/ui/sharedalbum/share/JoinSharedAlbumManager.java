/*
 * Reads the clipboard text as an album-share token, asks the server what it points to, and shows
 * one dialog: open an album already joined, join an available album, or a notice that the album is
 * full. A join goes through a login check, a user-info check and a join request, then opens the
 * album feed. The singleton's fields hold one flow at a time: a non-empty token marks a flow in
 * progress, and joinDialog is the dialog on screen. Every UI step waits in checkActivity for a
 * usable activity. Dismissing a dialog clears the clipboard and the token so a later check can
 * start fresh.
 */
package com.iqiyi.lemon.ui.sharedalbum.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.ActivityMonitor;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.ShareAlbumFromTokenBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinSharedAlbumManager
{
	private static final String TAG = "JoinSharedAlbumManager";

	/**
	 * Status codes are compared with this value exactly, so any other code, including other 2xx
	 * codes, takes the failure branch.
	 */
	private static final int ResponseCodeOK = 200;

	private static JoinSharedAlbumManager instance;

	/**
	 * Created lazily; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized JoinSharedAlbumManager getInstance()
	{
		if (instance == null)
			instance = new JoinSharedAlbumManager();
		return instance;
	}

	/**
	 * Chooses the title, the button row and the right-button text in createDialog: Join and Jump
	 * use the two-button row and Full uses the single button.
	 */
	protected enum DialogType
	{
		Join,
		Jump,
		Full;
	}

	/**
	 * A non-empty value blocks new checks until onAllFinished, a failed lookup or a failed
	 * checkActivity clears it; the login re-query and joinAlbum reuse it.
	 */
	private String token = null;
	/**
	 * Set only on the available-album path; onJoinSharedAlbumFinished reads it after a successful
	 * join.
	 */
	private String albumId = null;
	private Dialog joinDialog = null;
	/**
	 * Kept in a field so the listener can unregister itself on its first resume.
	 */
	private ActivityMonitor.ActivityMonitorListener activityMonitorListener = null;
	/**
	 * Bound to the main looper, so delayed retries in checkActivity run on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Captured when each dialog is built, so that dialog's show and click events report the same
	 * value.
	 */
	private String statisticCe = null;

	private JoinSharedAlbumManager()
	{
		this.handler = new Handler(Looper.getMainLooper());
	}

	public void checkSharedAlbumToken()
	{
		QiyiLog.d(TAG, "checkSharedAlbumToken : " + token);

		// 已经有在进行的查询
		if (!StringUtil.isEmpty(token))
		{
			QiyiLog.d(TAG, "checkSharedAlbumToken : in progress : token : " + token);
			return;
		}

		this.token = getTokenFromClipboard();
		QiyiLog.d(TAG, "checkSharedAlbumToken : token : " + token);

		// Only empty text is rejected, so any other clipboard text is sent to the server;
		// resetting to null lets the next check run.
		if (!isTokenValid(this.token))
		{
			this.token = null;
			return;
		}

		LemonApi.getInstance().getAlbumInfoFromToken(this.token, new Callback<ShareAlbumFromTokenBean>()
		{
			@Override
			public void onResponse(Call<ShareAlbumFromTokenBean> call, Response<ShareAlbumFromTokenBean> response)
			{
				QiyiLog.d(TAG, "checkSharedAlbumToken : onResponse : " + response.code());

				if (response.code() == ResponseCodeOK)
					onGetAlbumInfoFromTokenFinished(true, response.body());
				else
					onGetAlbumInfoFromTokenFinished(false, null);
			}

			@Override
			public void onFailure(Call<ShareAlbumFromTokenBean> call, Throwable t)
			{
				QiyiLog.w(TAG, "checkSharedAlbumToken : onFailure : " + t.getMessage());

				onGetAlbumInfoFromTokenFinished(false, null);
			}
		});
	}

	/**
	 * joined is tested before available, so joined=true with available=false still gives the jump
	 * dialog. On failure no dialog appears, so the clipboard keeps its text and only the token is
	 * cleared.
	 */
	protected void onGetAlbumInfoFromTokenFinished(boolean success, ShareAlbumFromTokenBean bean)
	{
		QiyiLog.d(TAG, "onGetAlbumInfoFromTokenFinished : " + success);

		if (success && bean != null && bean.data != null)
		{
			QiyiLog.w(TAG, "onGetAlbumInfoFromTokenFinished : " + bean.data.joined + ", " + bean.data.available);

			if (bean.data.joined)
			{
				QiyiLog.d(TAG, "onGetAlbumInfoFromTokenFinished : joined");

				showJumpDialog(bean);
			}
			else if (bean.data.available)
			{
				this.albumId = bean.data.albumId;
				showJoinDialog(bean);
			}
			else
				showAlbumFullDialog(bean);
		}
		else
		{
			QiyiLog.w(TAG, "onGetAlbumInfoFromTokenFinished : invalid bean");

			this.token = null;
		}
	}

	protected void showJoinDialog(final ShareAlbumFromTokenBean albumFromTokenBean)
	{
		QiyiLog.d(TAG, "showJoinDialog");

		checkActivity(new CheckActivityCallback()
		{
			@Override
			public void onResult(final BaseActivity activity)
			{
				statisticCe = StatisticUtil.getCe();
				// The right button starts the login check and the join; either button or any other
				// dismissal ends in onAllFinished.
				JoinSharedAlbumManager.this.joinDialog = createDialog(activity, DialogType.Join, albumFromTokenBean, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						checkLogin();
						StatisticService.getInstance().OnRseatClick(statisticCe, "sharebox", "joinus", "Join");
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						joinDialog.dismiss();
						StatisticService.getInstance().OnRseatClick(statisticCe, "sharebox", "joinus", "Cancel");
					}
				});
				joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						onAllFinished();
					}
				});
				joinDialog.show();
				StatisticService.getInstance().OnBlockShow(statisticCe, "sharebox", "joinus");
			}
		});
	}

	protected void showJumpDialog(final ShareAlbumFromTokenBean albumFromTokenBean)
	{
		QiyiLog.d(TAG, "showJumpDialog");

		checkActivity(new CheckActivityCallback()
		{
			@Override
			public void onResult(final BaseActivity activity)
			{
				statisticCe = StatisticUtil.getCe();
				JoinSharedAlbumManager.this.joinDialog = createDialog(activity, DialogType.Jump, albumFromTokenBean, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						joinDialog.dismiss();

						// The activity is looked up again at click time instead of reusing the one
						// the dialog was built on.
						checkActivity(new CheckActivityCallback()
						{
							@Override
							public void onResult(BaseActivity jumpActivity)
							{
								jumpActivity.startActivity(SchemeUtil.getAlbumFeedTabScheme(albumFromTokenBean.data.albumId, false));
							}
						});
						StatisticService.getInstance().OnRseatClick(statisticCe, "sharebox", "joinus", "Join");
					}
				}, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						joinDialog.dismiss();
						StatisticService.getInstance().OnRseatClick(statisticCe, "sharebox", "joinus", "Cancel");
					}
				});
				joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						onAllFinished();
					}
				});
				joinDialog.show();
				StatisticService.getInstance().OnBlockShow(statisticCe, "sharebox", "joinus");
			}
		});
	}

	protected void showAlbumFullDialog(final ShareAlbumFromTokenBean albumFromTokenBean)
	{
		QiyiLog.d(TAG, "showAlbumFullDialog");

		checkActivity(new CheckActivityCallback()
		{
			@Override
			public void onResult(final BaseActivity activity)
			{
				statisticCe = StatisticUtil.getCe();
				// With the Full type createDialog wires only the right listener, to the single
				// button, so no left listener is needed.
				JoinSharedAlbumManager.this.joinDialog = createDialog(activity, DialogType.Full, albumFromTokenBean, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						joinDialog.dismiss();
					}
				}, null);
				joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						onAllFinished();
					}
				});
				joinDialog.show();
				StatisticService.getInstance().OnBlockShow(statisticCe, "sharebox", "joinus");
			}
		});
	}

	/**
	 * A logged-in user joins at once. Otherwise a resume listener is registered before login
	 * opens; on the next resume it re-queries the token, because the account just logged in may
	 * already be a member.
	 */
	protected void checkLogin()
	{
		QiyiLog.d(TAG, "checkLogin");

		if (PassportService.getInstance().isLogin())
		{
			QiyiLog.d(TAG, "checkLogin : login");

			joinSharedAlbum();
		}
		else
		{
			QiyiLog.d(TAG, "checkLogin : not login");

			checkActivity(new CheckActivityCallback()
			{
				@Override
				public void onResult(BaseActivity activity)
				{
					activityMonitorListener = new ActivityMonitor.ActivityMonitorListener()
					{
						@Override
						public void onResume(BaseActivity activity)
						{
							// Unregistered first so it fires once; if the user is still not logged
							// in, the flow stops and the join dialog stays open.
							LemonApplication.getInstance().getActivityMonitor().unregisterListener(activityMonitorListener);

							if (PassportService.getInstance().isLogin())
							{
								QiyiLog.d(TAG, "checkLogin.onResume : login");

								LemonApi.getInstance().getAlbumInfoFromToken(token, new Callback<ShareAlbumFromTokenBean>()
								{
									@Override
									public void onResponse(Call<ShareAlbumFromTokenBean> call, Response<ShareAlbumFromTokenBean> response)
									{
										QiyiLog.d(TAG, "checkLogin : resume : getAlbumInfoFromToken : onResponse : " + response.code());

										if (response.code() == ResponseCodeOK)
											onFinished(true, response.body());
										else
											onFinished(false, null);
									}

									@Override
									public void onFailure(Call<ShareAlbumFromTokenBean> call, Throwable t)
									{
										QiyiLog.w(TAG, "checkSharedAlbumToken : onFailure : " + t.getMessage());

										onFinished(false, null);
									}

									private void onFinished(boolean success, ShareAlbumFromTokenBean bean)
									{
										if (success && bean != null && bean.data != null)
										{
											if (bean.data.joined)
											{
												if (joinDialog != null && joinDialog.isShowing())
												{
													// Clearing the dismiss listener keeps onAllFinished
													// from wiping the token and clipboard while the jump
													// dialog replaces this one.
													joinDialog.setOnDismissListener(null);
													joinDialog.dismiss();
												}

												showJumpDialog(bean);
											}
											else
												joinSharedAlbum();
										}
										else
											UiToast.makeText(LemonApplication.getInstance(), R.string.shared_album_join_failed, Toast.LENGTH_SHORT).show();
									}
								});
							}
							else
								QiyiLog.d(TAG, "checkLogin.onResume : still not login");
						}
					};
					LemonApplication.getInstance().getActivityMonitor().registerListener(activityMonitorListener);
					PassportService.getInstance().toLogin(activity);
				}
			});
		}
	}

	/**
	 * Needs a current activity with a current fragment. An incomplete user profile is filtered
	 * out, so no join request is sent.
	 */
	protected void joinSharedAlbum()
	{
		QiyiLog.d(TAG, "joinSharedAlbum : " + token);

		checkActivity(new CheckActivityCallback()
		{
			@Override
			public void onResult(BaseActivity activity)
			{
				if (activity != null && activity.getCurrentBaseFragment() != null)
				{
					// 先检查用户信息
					InfoAuthManager.getInstance().checkUserInfo(activity.getCurrentBaseFragment())
							.filter(new Predicate<InfoAuthManager.CheckUserInfoResult>()
							{
								@Override
								public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception
								{
									return checkUserInfoResult.isUserInfoComplete;
								}
							})
							.subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>()
							{
								@Override
								public void accept(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception
								{
									// The dialog may already have been dismissed, which nulls the
									// field, before the user-info check emits.
									if (joinDialog == null)
									{
										QiyiLog.w(TAG, "joinSharedAlbum : joinDialog == null");
										return;
									}

									// Disabling the join button blocks repeat taps while the
									// request is in flight; onJoinSharedAlbumFinished enables it
									// again on failure.
									View btnRight = joinDialog.findViewById(R.id.btn_right);
									if (btnRight != null)
										btnRight.setEnabled(false);

									LemonApi.getInstance().joinAlbum(token, new Callback<ResponseBody>()
									{
										@Override
										public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
										{
											QiyiLog.d(TAG, "joinSharedAlbum : onResponse : " + response.code());
											try
											{
												// Retrofit gives a null body for non-success
												// responses; the exception is swallowed so the
												// result is still handled below.
												QiyiLog.d(TAG, "joinSharedAlbum : onResponse : " + response.body().string());
											}
											catch (Exception e)
											{
											}

											onJoinSharedAlbumFinished(response.code());
										}

										@Override
										public void onFailure(Call<ResponseBody> call, Throwable t)
										{
											QiyiLog.d(TAG, "joinSharedAlbum : onFailure : " + t.getMessage());

											// -1 never equals 200, so a network failure takes the
											// same path as a rejected join.
											onJoinSharedAlbumFinished(-1);
										}
									});
								}
							});
				}
			}
		});
	}

	protected void onJoinSharedAlbumFinished(final int code)
	{
		QiyiLog.d(TAG, "onJoinSharedAlbumFinished : " + code);

		checkActivity(new CheckActivityCallback()
		{
			@Override
			public void onResult(BaseActivity activity)
			{
				if (joinDialog == null)
				{
					QiyiLog.w(TAG, "joinSharedAlbum : joinDialog == null");
					return;
				}

				if (code == ResponseCodeOK)
				{
					joinDialog.dismiss();
					// albumId survives the dismiss above, because onAllFinished leaves it
					// untouched.
					activity.startActivity(SchemeUtil.getAlbumFeedTabScheme(albumId, false));
				}
				else
				{
					// The dialog stays open with the button enabled again, so the join can be
					// retried.
					View btnRight = joinDialog.findViewById(R.id.btn_right);
					if (btnRight != null)
						btnRight.setEnabled(true);

					UiToast.makeText(LemonApplication.getInstance(), R.string.shared_album_join_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs from each dialog's dismiss listener. Emptying the clipboard stops the same token from
	 * being picked up again, and the null token lets checkSharedAlbumToken start a new flow.
	 * albumId and statisticCe are kept.
	 */
	protected void onAllFinished()
	{
		removeTokenFromClipboard();
		token = null;
		joinDialog = null;
	}

	/**
	 * Returns the text of the first clip item, or null when the service, the clip, its items or
	 * its text are missing.
	 */
	protected String getTokenFromClipboard()
	{
		String data = null;

		ClipboardManager clipboardManager = (ClipboardManager) LemonApplication.getInstance().getSystemService(
				Context.CLIPBOARD_SERVICE);
		if (clipboardManager != null)
		{
			ClipData clipData = clipboardManager.getPrimaryClip();
			if (clipData != null && clipData.getItemCount() > 0)
			{
				ClipData.Item item = clipData.getItemAt(0);

				if (item != null && item.getText() != null)
					data = item.getText().toString();
			}
		}

		QiyiLog.d(TAG, "getTokenFromClipboard : " + data);

		return data;
	}

	protected void removeTokenFromClipboard()
	{
		ClipboardManager clipboardManager = (ClipboardManager) LemonApplication.getInstance().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// The empty plain-text clip is read back as empty text, which isTokenValid rejects.
		if (clipboardManager != null)
			clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
	}

	protected boolean isTokenValid(String data)
	{
		return !StringUtil.isEmpty(data);
	}

	/**
	 * Builds the dialog without showing it; callers attach a dismiss listener and call show.
	 */
	protected Dialog createDialog(Context context, DialogType type, ShareAlbumFromTokenBean bean, View.OnClickListener rightListener, View.OnClickListener leftListener)
	{
		Dialog dlg = new Dialog(context, R.style.AlertDialog);

		LayoutInflater inflater = (LayoutInflater) LemonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.layout_join_shared_album, null);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// For example, a 126 px virtual bar and a 72 px status bar give a 54 px bottom margin.
		params.bottomMargin = DensityUtil.getVirtualBarHeight(context) - DensityUtil.getStatusHeight(context);

		dialogView.findViewById(R.id.rl_join_shard_album_dialog).setLayoutParams(params);
		dlg.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Join keeps this default; the other two types replace it.
		int titleId = R.string.shared_album_join_title;
		if (type != DialogType.Join)
		{
			if (type == DialogType.Jump)
				titleId = R.string.shared_album_join_jump_title;
			else if (type == DialogType.Full)
				titleId = R.string.shared_album_join_full_title;
		}
		((TextView) dialogView.findViewById(R.id.tv_join_shard_album_title)).setText(titleId);

		String info1 = "";
		String info2 = "";
		if (bean != null && bean.data != null)
		{
			info1 = bean.data.albumName != null ? bean.data.albumName : "";

			String date = bean.data.albumCreateTime;
			// Cuts at the last space, so "day time" becomes "day"; the check spaceIndex > 0 leaves
			// the text as it is when it has no space or only a leading one.
			int spaceIndex = date.lastIndexOf(' ');
			if (spaceIndex > 0 && spaceIndex < date.length())
				date = date.substring(0, spaceIndex);

			info2 = String.format("%s 创建于 %s", bean.data.albumCreatorName, date);
		}
		((TextView) dialogView.findViewById(R.id.tv_join_shard_album_name)).setText(info1);
		((TextView) dialogView.findViewById(R.id.tv_join_shard_album_info)).setText(info2);

		((RoundImageView) dialogView.findViewById(R.id.iv_join_shard_album_image)).setRadius(UiUtil.dip2px(
				LemonApplication.getInstance(), 6.25f));
		ImageService.LoadImageParams params1 = new ImageService.LoadImageParams(context);
		params1.errorId = R.drawable.bg_default_photo;
		params1.defaultId = R.drawable.bg_default_photo;

		RelativeLayout rl_btn = dialogView.findViewById(R.id.rl_btn);
		RelativeLayout rl_2btn = dialogView.findViewById(R.id.rl_2btn);
		RelativeLayout rl_3btn = dialogView.findViewById(R.id.rl_3btn);

		// All three rows are hidden first, then one is shown; this method never shows rl_3btn.
		rl_btn.setVisibility(View.GONE);
		rl_2btn.setVisibility(View.GONE);
		rl_3btn.setVisibility(View.GONE);

		if (type == DialogType.Join || type == DialogType.Jump)
		{
			rl_2btn.setVisibility(View.VISIBLE);

			TextView btnLeft = dialogView.findViewById(R.id.btn_left);
			btnLeft.setText(R.string.common_cancel);
			btnLeft.setOnClickListener(leftListener);

			TextView btnRight = dialogView.findViewById(R.id.btn_right);
			btnRight.setText(type == DialogType.Join ? R.string.shared_album_join_ok : R.string.shared_album_join_jump);
			btnRight.setOnClickListener(rightListener);
		}
		else
		{
			rl_btn.setVisibility(View.VISIBLE);
			TextView btn = dialogView.findViewById(R.id.btn);
			btn.setText(R.string.shared_album_join_full_ok);
			// Here the single button gets rightListener, and leftListener is never used.
			btn.setOnClickListener(rightListener);
		}

		return dlg;
	}

	protected void checkActivity(final CheckActivityCallback callback)
	{
		// With 3 retries the callback gets up to four tries, about 1.5 seconds in all at 500 ms
		// apart.
		checkActivity(callback, 3);
	}

	/**
	 * Runs the callback at once on the calling thread when an activity is available. Otherwise it
	 * retries on the main looper every 500 ms while retryCount > 0. When retries run out, the
	 * callback is dropped and the token cleared.
	 */
	protected void checkActivity(final CheckActivityCallback callback, final int retryCount)
	{
		BaseActivity activity = LemonApplication.getInstance().getActivityMonitor().getCurrentActivity();
		if (ActivityMonitor.isActivityAvailable(activity))
		{
			if (callback != null)
				callback.onResult(activity);
		}
		else
		{
			QiyiLog.d(TAG, "checkActivity : activity not available : " + activity + ", " + retryCount);

			// The count goes 3, 2, 1, 0; the try made at 0 is the last.
			if (retryCount > 0)
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						checkActivity(callback, retryCount - 1);
					}
				}, 500);
			}
			else
				// The flow ends here; clearing the token lets a later check run again.
				token = null;
		}
	}

	/**
	 * Receives an activity that isActivityAvailable has just approved, at the moment of the call.
	 */
	protected interface CheckActivityCallback
	{
		void onResult(BaseActivity activity);
	}
}
