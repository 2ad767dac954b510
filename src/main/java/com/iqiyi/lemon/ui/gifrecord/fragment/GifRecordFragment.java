/*
 * Runs a camera screen that records a GIF against a chosen template, or shows a permission screen
 * when the "Camera" permission is missing. attachLayoutId and initView both check that permission,
 * so the views that initView looks up are always the ones in the inflated layout;
 * onRequestPermissionsResult swaps in the camera layout once access is granted. Template adapters
 * push templates through setTemplateItem, and currentTemplateItem and isRecording are shared by
 * the button handlers and the GifRecordView callbacks. A recording runs from startRecord through
 * progress callbacks, then onRecordEnd shows the loading overlay, and onFinish opens the preview
 * and restores the controls. Picks from the album or the template picker come back through
 * onActivityResult.
 */
package com.iqiyi.lemon.ui.gifrecord.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.service.giftemplate.GifTemplateService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;
import com.iqiyi.lemon.ui.gifrecord.view.CircleProgressBar;
import com.iqiyi.lemon.ui.gifrecord.view.GifRecordView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 制作模板控制页面
 */
public class GifRecordFragment extends BaseFragment implements View.OnClickListener {

  private View tutorialTipView;
  private ImageView ivFlashLight;
  private ImageView ivCamera;
  private TextView tvCancelRecord;
  private StrokeTextView fullFaceTipView;
  private ImageView ivTakePic;
  private View beautyControlView;
  private GifRecordView gifRecordView;
  private TextView tvCountdown;
  private CircleProgressBar progressBar;
  private View recyclerViewMask;
  private View loadingView;
  private int templateId;
  RecyclerView recyclerView;
  private View btnSelectImage;
  private View btnSelectTemplate;

  /**
   * Picked once at creation: without the camera permission the placeholder layout, holding only a
   * permission button and a back button, is inflated instead of the camera UI.
   */
  @Override protected int attachLayoutId() {
    if (!PermissionService.getInstance().checkSystemPermission("Camera")) {
      return R.layout.fragment_camera_permission;
    }
    return R.layout.fragment_camera;
  }

  private void requestCameraPermission() {
    PermissionService.getInstance().requestSystemPermission(this, "Camera");
  }

  /**
   * The permission branch asks for access right away and lets the button ask again; the camera
   * branch binds every control, so it must run only when the camera layout was inflated, or these
   * ids would not be found.
   */
  @Override protected void initView(View rootView, LayoutInflater inflater) {
    if (!PermissionService.getInstance().checkSystemPermission("Camera")) {
      requestCameraPermission();
      rootView.findViewById(R.id.btn_get_permission).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          requestCameraPermission();
        }
      });
      rootView.findViewById(R.id.camera_btn_back).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          getActivity().finish();
        }
      });
    } else {
      // 默认动画
      templateId = GifTemplateService.BUILD_IN_TEMPLATE_ID;
      tutorialTipView = rootView.findViewById(R.id.camera_tutorial_tip);
      fullFaceTipView = rootView.findViewById(R.id.camera_tip_full_face);
      fullFaceTipView.setStrokeWidth(3);
      fullFaceTipView.setStrokeColor(Color.BLACK);
      loadingView = rootView.findViewById(R.id.camera_loading);
      // The loading overlay and the mask over the template list both swallow touches, so nothing
      // underneath reacts while either is visible.
      loadingView.setOnTouchListener(blockTouchEventListener);

      recyclerViewMask = rootView.findViewById(R.id.camera_rv_mask);
      recyclerViewMask.setOnTouchListener(blockTouchEventListener);

      ivFlashLight = rootView.findViewById(R.id.camera_btn_flashlight);
      ivCamera = rootView.findViewById(R.id.camera_btn_change_camera);
      ivTakePic = rootView.findViewById(R.id.camera_btn_take_pic);
      tvCancelRecord = rootView.findViewById(R.id.camera_tv_cancel);
      tvCountdown = rootView.findViewById(R.id.camera_countdown);
      beautyControlView = rootView.findViewById(R.id.camera_beauty_control);
      gifRecordView = rootView.findViewById(R.id.camera);
      progressBar = rootView.findViewById(R.id.camera_progress);
      recyclerView = rootView.findViewById(R.id.camera_rv);

      btnSelectImage = rootView.findViewById(R.id.camera_btn_select_image);
      btnSelectTemplate = rootView.findViewById(R.id.camera_btn_all_gif);

      initGifRecordView(rootView);
      // Passes the field value, the bundled template's id here, so the adapter starts with that
      // template selected.
      initRecyclerView(templateId);

      rootView.findViewById(R.id.camera_btn_back).setOnClickListener(this);
      // The flashlight starts inert; onToggleCameraButtonClick attaches this fragment as its
      // listener only when the back camera becomes active.
      ivFlashLight.setOnClickListener(null);
      ivCamera.setOnClickListener(this);
      ivTakePic.setOnClickListener(this);
      tvCancelRecord.setOnClickListener(this);
      btnSelectImage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          showSelectImageView();
        }
      });

      btnSelectTemplate.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The picker is opened through a scheme URL whose "ablumname" query parameter names the
          // GIF album.
          String url = SchemeUtil.getFollowShotScheme() + "?ablumname="
              + LocalAlbumDataManager.getInstance().ALBUM_GIF;
          // This request is handled in onActivityResult, which reads the chosen template id
          // from "select-gif-t".
          startActivityForResult(url, Constant.REQUEST_CODE_SELECT_GIF_TEMPLATE);
          StatisticService.getInstance()
              .OnRseatClick(getStatisticCe(), getStatisticPage(), "gifblock",
                  "allgif");
        }
      });
    }
  }

  private void showSelectImageView() {
    Activity activity = getActivity();
    if (activity != null) {
      // This request is handled in onActivityResult, which decodes only the first selected file
      // into the record view.
      startActivityForResult(SchemeUtil.getLocalAlbumSelectScheme(2), Constant.REQUEST_CODE_LOCAL_ALBUM);
      // The slide-up transition has to be set right after the album is launched so that it applies
      // to that launch.
      activity.overridePendingTransition(R.anim.local_album_slide_up, R.anim.slide_no);
    }
  }

  /**
   * Returning true marks every touch event as consumed, so it never reaches the views behind.
   */
  private View.OnTouchListener blockTouchEventListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return true;
    }
  };

  /**
   * Each recorder callback is reposted with gifRecordView.post, so the countdown, progress bar and
   * finishing steps run on the UI thread.
   */
  private void initGifRecordView(View rootView) {
    gifRecordView.setOnRecordProgressListener(new GifRecordView.OnRecordProgressListener() {
      @Override public void onRecordProgress(final float progress) {
        // Example: progress 0.25 gives percent 25; with an 8-second template the remaining time is
        // 8 * 75 / 100 = 6, shown as "6秒". Integer division rounds down, so 5 seconds at 25% shows
        // 3.
        final int percent = (int) (progress * 100);
        gifRecordView.post(new Runnable() {
          @Override public void run() {
            if (currentTemplateItem == null) {
              tvCountdown.setText("");
              progressBar.setProgress(0);
            } else if (currentTemplateItem.templateType == TemplateItem.TemplateType.Normal) {
              int time = currentTemplateItem.getTotalRecordTime() * (100 - percent) / 100;
              tvCountdown.setText(time + "秒");
              progressBar.setProgress(percent);
            }
          }
        });
      }

      @Override public void onRecordEnd() {
        gifRecordView.post(new Runnable() {
          @Override public void run() {
            endRecord();
          }
        });
      }

      @Override public void onFinish(final String path) {
        gifRecordView.post(new Runnable() {
          @Override public void run() {
            finishRecord(path);
          }
        });
      }
    });
    // The select-image button is hidden after its click listener has been attached in initView.
    btnSelectImage.setVisibility(View.GONE);
  }

  private void initRecyclerView(int templateId) {
    LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(manager);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        // Each item gets half of 11dp on each side, so neighbouring items sit about 11dp apart;
        // the first item instead gets a 62dp left inset.
        outRect.right = outRect.left = DensityUtil.dip2px(getContext(), 11) / 2;
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.left = DensityUtil.dip2px(getContext(), 62);
        }
      }
    });
    recyclerView.setAdapter(new ServerTemplateAdapter(this, templateId));
  }

  /**
   * Hides the tip, waits one second, fades it in over 300 ms, then fades it out after four more
   * seconds.
   */
  private void fadeInTutorialTip() {
    tutorialTipView.setAlpha(0);
    tutorialTipView.postDelayed(new Runnable() {
      @Override public void run() {
        tutorialTipView.animate().alpha(1).setDuration(300).start();
        tutorialTipView.postDelayed(new Runnable() {
          @Override public void run() {
            fadeOutTutorialTip();
          }
        }, 4000);
      }
    }, 1000);
  }

  /**
   * Returns early once the tip is gone; setting it to GONE when the fade ends keeps later calls,
   * such as the one on every shot, from animating again.
   */
  private void fadeOutTutorialTip() {
    if (tutorialTipView.getVisibility() != View.VISIBLE) {
      return;
    }
    tutorialTipView.animate()
        .alpha(0)
        .setDuration(300)
        .setListener(new Animator.AnimatorListener() {
          @Override public void onAnimationStart(Animator animation) {
          }

          @Override public void onAnimationEnd(Animator animation) {
            tutorialTipView.setVisibility(View.GONE);
          }

          @Override public void onAnimationCancel(Animator animation) {
          }

          @Override public void onAnimationRepeat(Animator animation) {

          }
        })
        .start();
  }

  /**
   * Null until an adapter supplies a template; the progress callback and onTakePicButtonClick
   * check for this.
   */
  private TemplateItem currentTemplateItem;

  void setTemplateItem(TemplateItem item) {
    // Ignores null and the same instance (compared by reference), so selecting the current
    // template again does not reset the countdown or the button padding.
    if (item != null && item != currentTemplateItem) {
      currentTemplateItem = item;
      gifRecordView.setTemplateItem(item);
      tvCountdown.setText(item.getTotalRecordTime() + "秒");
      // The full-face tip appears only for templates that define a rect.
      fullFaceTipView.setVisibility(item.rect == null ? View.GONE : View.VISIBLE);
      Context context = getContext();
      if (context != null) {
        // The shutter button gets 18dp padding for Normal templates and 6dp for the others.
        int padding = DensityUtil.dip2px(context, item.templateType == TemplateItem.TemplateType.Normal ? 18 : 6);
        ivTakePic.setPadding(padding, padding, padding, padding);
      }
      updateRecordText();
    }
  }

  /**
   * Reads currentTemplateItem without a null check, so it may run only after setTemplateItem has
   * stored a template.
   */
  private void updateRecordText() {
    if (currentTemplateItem.templateType == TemplateItem.TemplateType.Normal) {
      tvCancelRecord.setText(R.string.click_record);
    } else {
      tvCancelRecord.setText(R.string.click_take_picture);
    }
  }

  /**
   * Only stores the id used for statistics and as the baseline in onActivityResult; it does not
   * change the template being shown.
   */
  void setTemplateId(int templateId) {
    this.templateId = templateId;
  }

  @Override protected String tag() {
    return "GifRecordFragment";
  }

  @Override protected String getStatisticPage() {
    return "gifcamera";
  }

  /**
   * The four senders below log one statistics event each under the "gifblock" block, passing the
   * template id as a string.
   */
  void sendGifLoadStatistic(int templateId) {
    StatisticService.getInstance()
        .OnRseatClick(getStatisticCe(), getStatisticPage(), "gifblock",
            "gifload", String.valueOf(templateId), "");
  }

  void sendGifApplyStatistic(int templateId) {
    StatisticService.getInstance()
        .OnRseatClick(getStatisticCe(), getStatisticPage(), "gifblock",
            "gifapply", String.valueOf(templateId), "");
  }

  void sendGifCameraStatistic(int templateId) {
    StatisticService.getInstance()
        .OnRseatClick(getStatisticCe(), getStatisticPage(), "gifblock",
            "gifcamera", String.valueOf(templateId), "");
  }

  void sendTemplateShowStatistic(int templateId) {
    StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(),  "gifblock", String.valueOf(templateId));
  }

  @Override public void onResume() {
    super.onResume();
    if (gifRecordView != null) {
      gifRecordView.onResume();
    }
  }

  /**
   * A recording still running is stopped before the view pauses, so the controls return to their
   * idle state.
   */
  @Override public void onPause() {
    super.onPause();
    if (gifRecordView != null) {
      if (isRecording()) {
        stopRecord();
      }
      gifRecordView.onPause();
    }
  }

  /**
   * Dispatches by view id; ids not listed here do nothing.
   */
  @Override public void onClick(View v) {
    if (v == null) {
      return;
    }
    switch (v.getId()) {
      case R.id.camera_btn_back:
        onBackButtonClick();
        break;
      case R.id.camera_btn_change_camera:
        onToggleCameraButtonClick();
        break;
      case R.id.camera_btn_flashlight:
        onToggleFlashLightButtonClick();
        break;
      case R.id.camera_btn_take_pic:
        onTakePicButtonClick();
        break;
      case R.id.camera_tv_cancel:
        onCancelRecordClick();
        break;
    }
  }

  private void onBackButtonClick() {
    getActivity().finish();
  }

  /**
   * Toggles the camera, then asks the view which camera is active; the flashlight is clickable
   * only for the back camera and shows the off icon for the front one.
   */
  private void onToggleCameraButtonClick() {
    gifRecordView.toggleCamera();
    gifRecordView.getIsFrontCamera(new GifRecordView.Callback<Boolean>() {
      @Override public void onResult(Boolean isFrontCamera) {
        if (isFrontCamera) {
          ivFlashLight.setOnClickListener(null); // 如果是前置摄像头，就把闪光灯设置为无效点击
          ivFlashLight.setImageResource(R.drawable.ic_flashlight_off);
        } else {
          ivFlashLight.setOnClickListener(GifRecordFragment.this);
          ivFlashLight.setImageResource(R.drawable.ic_flashlight);
        }
      }
    });
  }

  private void onToggleFlashLightButtonClick() {
    gifRecordView.toggleFlashlight();
    gifRecordView.getIsFlashlightOn(new GifRecordView.Callback<Boolean>() {
      @Override public void onResult(Boolean isLightOn) {
        ivFlashLight.setImageResource(isLightOn ? R.drawable.ic_flashlight_on : R.drawable.ic_flashlight);
      }
    });
  }

  /**
   * Starting a shot also hides the tutorial tip and logs the template-id field, not an id read
   * from the item.
   */
  private void onTakePicButtonClick() {
    if (currentTemplateItem == null) {
      QiyiLog.w(TAG, "can not start record, template not set");
      return;
    }
    startRecord();
    fadeOutTutorialTip();
    sendGifCameraStatistic(templateId);
  }

  /**
   * Cancelling applies only while a Normal-template recording is running.
   */
  private void onCancelRecordClick() {
    if (isRecording
        && currentTemplateItem.templateType == TemplateItem.TemplateType.Normal) {
      stopRecord();
      StatisticService.getInstance().OnRseatClick(
          getStatisticCe(), getStatisticPage(), "topfunction", "back"
      );
    }
  }

  /**
   * Sets the flag before starting, masks the template list, and leaves the shutter unclickable
   * with the cancel icon until stopRecord or finishRecord restores it.
   */
  private void startRecord() {
    isRecording = true;
    recyclerViewMask.setVisibility(View.VISIBLE);
    gifRecordView.startRecord();
    if (currentTemplateItem.templateType == TemplateItem.TemplateType.Normal) {
      tvCancelRecord.setText(R.string.common_cancel);
    } else {
      tvCancelRecord.setText("");
    }
    ivTakePic.setImageResource(R.drawable.btn_take_pic_cancel);
    ivTakePic.setOnClickListener(null);
  }

  /**
   * Undoes every UI change made by startRecord and restores the label for the current template
   * type.
   */
  private void stopRecord() {
    isRecording = false;
    recyclerViewMask.setVisibility(View.GONE);
    gifRecordView.stopRecord();
    updateRecordText();
    ivTakePic.setImageResource(R.drawable.btn_take_pic);
    ivTakePic.setOnClickListener(this);
  }

  private boolean isRecording = false;

  private boolean isRecording() {
    return isRecording;
  }

  /**
   * The loading overlay stays up until finishRecord hides it.
   */
  private void endRecord() {
    loadingView.setVisibility(View.VISIBLE);
  }

  private void finishRecord(final String path) {
    isRecording = false;
    // The path and the text are Uri-encoded so characters such as '&' or spaces cannot break the
    // query; Locale.ENGLISH keeps the formatted numbers in ASCII digits.
    startActivity(String.format(Locale.ENGLISH,
        "iqiyilemon://preview?path=%s&fontSize=%d&fontColor=%d&text=%s",
        Uri.encode(path),
        currentTemplateItem.fontSize,
        currentTemplateItem.fontColor,
        Uri.encode(currentTemplateItem.text)
    ));
    // The controls are reset on the next UI pass, and the countdown goes back to the template's
    // full time.
    loadingView.post(new Runnable() {
      @Override public void run() {
        loadingView.setVisibility(View.GONE);
        recyclerViewMask.setVisibility(View.GONE);
        updateRecordText();
        ivTakePic.setImageResource(R.drawable.btn_take_pic);
        ivTakePic.setOnClickListener(GifRecordFragment.this);
        progressBar.setProgress(0);
        tvCountdown.setText(currentTemplateItem == null ? "" :
            currentTemplateItem.getTotalRecordTime() + "秒");
      }
    });
  }

  /**
   * Called for any request code: if the camera is now allowed, the camera layout is inflated,
   * bound through initView, and swapped into the root; any failure finishes the activity.
   */
  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    QiyiLog.d(TAG, "onRequestPermissionsResult:requestCode = "+requestCode);
    if (PermissionService.getInstance().checkSystemPermission("Camera")) {
      LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      try {
       final View rootView = mInflater.inflate(R.layout.fragment_camera, null);
       initView(rootView, mInflater);
       this.rootView.removeAllViews();
       this.rootView.addView(rootView);
      } catch (Exception e) {
        e.printStackTrace();
        finishActivity();
      }

     }
  }

  /**
   * Album results carry a JSON list of UiMediaInfo, and the first file is decoded into the record
   * view; template-picker results carry a template id.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == Constant.REQUEST_CODE_LOCAL_ALBUM) {
        if (data != null) {
          String selectedlocalItemsString = data
              .getStringExtra("intent_local_album_files");
          if (StringUtil.isValid(selectedlocalItemsString)) {
            try {
              //把已选择的文件转化成位图集合
              ArrayList<UiMediaInfo> list = JSON.parseObject(selectedlocalItemsString,
                  new TypeReference<ArrayList<UiMediaInfo>>() {
                  });
              if (list != null && list.size() > 0) {
                Bitmap rawBitmap = BitmapFactory.decodeFile(list.get(0).getFilePath());
                gifRecordView.setImage(rawBitmap);
              }
            } catch (Exception e) {
              QiyiLog.w(TAG, e);
            }
          }
        }
      } else if (requestCode == Constant.REQUEST_CODE_SELECT_GIF_TEMPLATE) {
        if (data != null) {
          // The default equals the current id, so a missing extra changes nothing.
          int id = data.getIntExtra("select-gif-t", templateId);
          if (id != templateId) {
            // Only a ServerTemplateAdapter is told about the new selection; the templateId field
            // itself is not changed here.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof ServerTemplateAdapter) {
              ((ServerTemplateAdapter) adapter).setSelectedTemplateId(id);
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
    }
  }
}
