/*
 * An editor for an album's name and note: two text fields, each with a clear icon and a count
 * hint, plus a title bar and an image. Text watchers cap each field at 12 characters, set left
 * gravity when empty and center otherwise, refresh the count hint, and pass the text to
 * overridable hooks. show can slide the view in before opening the keyboard; dismiss hides the
 * keyboard first and, with animation on, slides out after 150 ms before the inherited dismiss
 * runs. One UiHandler posts these delayed steps.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;

/**
 * 编辑相册(名称和描述view)
 */
public class BaseAlbumInfoEditView extends UiBaseView {
	protected RelativeLayout rl_title;
	protected TitleBarView titleBarView;
	protected TextView tv_tips;
	protected ImageView iv_nameDelete;
	protected ImageView iv_noteDelete;
	protected RelativeLayout rl_editName;
	protected RelativeLayout rl_editNote;
	protected EditText et_name;
	protected EditText et_note;
	protected View view_nameSeparator; // /<相册名称项分割线
	protected TextView tv_nameRemind; // /<相册名称项输入长度提醒
	protected TextView tv_noteLength; // /<相册描述项输入长度提醒
	protected RoundImageView iv_pic;

	/**
	 * Posts the delayed keyboard-open and slide-out steps on the UI thread.
	 */
	protected UiHandler handler = new UiHandler();

	/**
	 * False by default, so show and dismiss skip animation unless setShowAnimation(true) is called
	 * first.
	 */
	private boolean isShowAnimation = false;

	public BaseAlbumInfoEditView(BaseRvFragment fragment, ViewGroup parent) {
		super(fragment, parent);
	}

	public BaseAlbumInfoEditView(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public int attachLayoutId() {
		return R.layout.view_album_info_edit;
	}

	@Override
	protected String tag() {
		return "BaseAlbumInfoEditView";
	}

	@Override
	public void initView(Context context, View view) {
		rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
		// The title bar is built inside the rl_title container rather than found by id.
		titleBarView = new TitleBarView(getContext(), rl_title);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		iv_nameDelete = (ImageView) view.findViewById(R.id.iv_nameDelete);
		iv_noteDelete = (ImageView) view.findViewById(R.id.iv_noteDelete);
		rl_editName = (RelativeLayout) view.findViewById(R.id.rl_editName);
		rl_editNote = (RelativeLayout) view.findViewById(R.id.rl_editNote);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_note = (EditText) view.findViewById(R.id.et_note);
		view_nameSeparator = view.findViewById(R.id.view_nameSeparator);
		tv_nameRemind = (TextView) view.findViewById(R.id.tv_nameRemind);
		tv_noteLength = (TextView) view.findViewById(R.id.tv_noteLength);

		// Fields are cleared and hints and clear icons hidden before any listener is attached, so
		// these calls run no watcher.
		et_name.setText("");
		et_note.setText("");
		tv_nameRemind.setVisibility(View.INVISIBLE);
		tv_noteLength.setVisibility(View.INVISIBLE);
		iv_nameDelete.setVisibility(View.INVISIBLE);
		iv_noteDelete.setVisibility(View.INVISIBLE);

		iv_pic = (RoundImageView) view.findViewById(R.id.iv_pic);
		int radius = DensityUtil.dip2px(getContext(), 7);
		iv_pic.setRadius(radius);

		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the count hint appears, and the clear icon only if the field already
				// has text; losing focus hides both.
				if (hasFocus) {
					tv_nameRemind.setVisibility(View.VISIBLE);
					if (et_name.getText().length() > 0) {
						iv_nameDelete.setVisibility(View.VISIBLE);
					}
				} else {
					tv_nameRemind.setVisibility(View.INVISIBLE);
					iv_nameDelete.setVisibility(View.INVISIBLE);
				}
			}
		});

		et_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tv_noteLength.setVisibility(View.VISIBLE);

					if (et_note.getText().length() > 0) {
						iv_noteDelete.setVisibility(View.VISIBLE);
					}
				} else {
					tv_noteLength.setVisibility(View.INVISIBLE);
					iv_noteDelete.setVisibility(View.INVISIBLE);
				}
			}
		});

		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				logDebug("afterTextChanged:s.toString = " + str);
				// An empty field goes back to left gravity and hides its clear icon, then still
				// updates the hint to 0/12 and calls the hook with an empty string.
				if (str.toString() == null || str.length() <= 0) {
					et_name.setGravity(Gravity.LEFT);
					iv_nameDelete.setVisibility(View.INVISIBLE);
				} else {
					// Over 12 characters the text is cut to its first 12 and the cursor moved to
					// the end; setText runs this watcher again with 12 characters, which does the
					// gravity, hint and hook work, and the return skips that work for the long
					// text. Example: pasting 15 characters ends with 12 kept and the hint showing
					// 12/12.
					if (str.length() > 12) {
						et_name.setText(str.substring(0, 12));
						Selection.setSelection(et_name.getText(),
								et_name.getText().length());
						return;
					}
					et_name.setGravity(Gravity.CENTER);
					iv_nameDelete.setVisibility(View.VISIBLE);
				}
				// The hint shows the current length in one color followed by "/12" in another,
				// built as HTML.
				tv_nameRemind.setText(Html
						.fromHtml("<font color=\"#666666\">" + str.length()
								+ "</font><font size=\"3\" color=\"#999999\">"
								+ "/12" + "</font>"));
				onAlbumNameTextChanged(str);
			}
		});

		et_note.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				logDebug("afterTextChanged:s.toString = " + str);
				if (str.toString() == null || str.length() <= 0) {
					et_note.setGravity(Gravity.LEFT);
					iv_noteDelete.setVisibility(View.INVISIBLE);
				} else {
					// The note field follows the same 12-character cap and re-entry through
					// setText as the name field.
					if (str.length() > 12) {
						et_note.setText(str.substring(0, 12));
						Selection.setSelection(et_note.getText(),
								et_note.getText().length());
						return;
					}
					et_note.setGravity(Gravity.CENTER);
					iv_noteDelete.setVisibility(View.VISIBLE);
				}
				// toString drops the spans from fromHtml, so the note hint shows plain text
				// without the colors used in the name hint.
				tv_noteLength.setText(Html
						.fromHtml("<font color=\"#666666\">" + str.length()
								+ "</font><font size=\"3\" color=\"#999999\">"
								+ "/12" + "</font>").toString());
				onAlbumNoteTextChanged(str);
			}
		});

		iv_nameDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing runs the watcher, which hides this icon and sends an empty name to the
				// hook.
				et_name.setText("");
			}
		});

		iv_noteDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_note.setText("");
			}
		});
		view.setOnClickListener(null);
	}

	/**
	 * Setting text here runs the watcher too, so the 12-character cap and the hook apply to names
	 * set in code.
	 */
	protected void setName(String name) {
		et_name.setText(name);
	}

	protected void setNote(String note) {
		et_note.setText(note);
	}

	public void setShowAnimation(boolean isShowAnimation) {
		this.isShowAnimation = isShowAnimation;
	}

	/**
	 * Empty here; subclasses override the two hooks to react to each change after the cap is
	 * applied.
	 */
	protected void onAlbumNameTextChanged(String name) {
	}

	protected void onAlbumNoteTextChanged(String note) {
	}

	protected void setTvNameRemind(String s) {
		// The next text change overwrites this text with the length count.
		tv_nameRemind.setText(s);
	}

	@Override
	public void show() {
		super.show();
		// With animation on, the keyboard is opened only when the 300 ms slide-in ends, so it does
		// not pop up over a moving view.
		if (isShowAnimation) {
			AnimUtil.showTranslateAnimation(getView(), 0f, 0f, 1f, 0f, 300,
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							showKeyboard();
						}
					});
		} else {
			// Without animation the keyboard is requested at once, though showKeyboard itself
			// still waits 150 ms.
			showKeyboard();
		}
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden first, before any delay, while a field may still hold focus.
		hideKeyboard();
		if (isShowAnimation) {
			// After 150 ms the view slides out over 300 ms; alpha is reset to 1 at the start, and
			// the inherited dismiss runs only when the slide ends.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimUtil.showTranslateAnimation(getView(), 0f, 0f, 0f, 1f,
							300, new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
									getView().setAlpha(1);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Qualified super is needed because inside the anonymous
									// listener a plain super would refer to the listener's own
									// parent.
									BaseAlbumInfoEditView.super.dismiss();
								}
							});
				}
			}, 150);
		} else {
			super.dismiss();
		}
	}

	public void showKeyboard() {
		// Waits 150 ms before asking for the keyboard, and always targets the name field whichever
		// field has focus.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et_name
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示键盘
				imm.showSoftInput(et_name, 0);
			}
		}, 150);
	}

	public void hideKeyboard() {
		InputMethodManager imm;
		// Uses the focused field's window token; when neither field has focus, no call is made.
		if (et_name.hasFocus()) {
			imm = (InputMethodManager) et_name.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
		} else if (et_note.hasFocus()) {
			imm = (InputMethodManager) et_note.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(et_note.getWindowToken(), 0);
		}
	}

	public void showImage(boolean isShow) {
		// Only the hide path exists: showImage(true) changes nothing. The freed space is taken by
		// a 122dp top margin on the name row and a 43dp one on the note row, both written into the
		// existing params objects.
		if (!isShow) {
			iv_pic.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_editName
					.getLayoutParams();
			int margin = DensityUtil.dip2px(getContext(), 122);

			lp.topMargin = margin;

			lp = (RelativeLayout.LayoutParams) rl_editNote.getLayoutParams();
			margin = DensityUtil.dip2px(getContext(), 43);

			lp.topMargin = margin;
		}

	}
}
