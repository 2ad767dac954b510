/*
 * Collects company, position and a year, asks the user to confirm them, and saves them through
 * LemonApi. Text watchers cap each text field at 20 characters, toggle its clear button and call
 * updateConfirmBtn, which enables Confirm only when all three fields are non-empty. The year is
 * set only through SelectionPopupViewCtrl, which this fragment feeds through the ContentCallback
 * methods from yearList. Confirm opens InfoConfirmViewCtrl, and a confirmed dialog shows the
 * loading overlay and calls sendRequest. An HTTP 200 response sets RESULT_OK and finishes, and any
 * other outcome hides the overlay and shows a toast.
 */
package com.iqiyi.lemon.ui.cert.fragment;

import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.ui.cert.view.InfoConfirmViewCtrl;
import com.iqiyi.lemon.ui.cert.view.SelectionPopupViewCtrl;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.utils.KeyboardUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkInfoFragment extends BaseFragment implements SelectionPopupViewCtrl.ContentCallback {
    private EditText etCompany;
    private EditText etPosition;
    private EditText etYear;
    private View vCompanyClear;
    private View vPositionClear;
    private View loadingView;

    private SelectionPopupViewCtrl selectionPopupViewCtrl = new SelectionPopupViewCtrl();
    private InfoConfirmViewCtrl infoConfirmViewCtrl = new InfoConfirmViewCtrl();
    /**
     * Filled in initView from 2019 down to 1990, so index 0 is "2019" and index 29 is "1990".
     */
    private List<String> yearList = new ArrayList<>();

    private Button confirmBtn;

    public WorkInfoFragment() {
    }

    @Override protected int attachLayoutId() {
        return R.layout.layout_work_info;
    }
    @Override protected String tag() {
        return "WorkInfoFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon((BaseActivity) getContext(),true,false);
        // After login only the right-hand title button closes the screen, otherwise only the left
        // one does, and the unused one is hidden.
        if (Boolean.parseBoolean(getSchemeParams("isLogin"))) {
            view.findViewById(R.id.work_info_title_right).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finishActivity();
                }
            });
            view.findViewById(R.id.work_info_title_left).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.work_info_title_left).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finishActivity();
                }
            });
            view.findViewById(R.id.work_info_title_right).setVisibility(View.GONE);
        }

        etCompany = view.findViewById(R.id.work_info_company_input);
        etCompany.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: pasting 25 characters keeps the first 20 and shows a toast; the setText
                // call fires this watcher again with length 20, which takes the else branch and
                // updates the clear button and Confirm.
                if (charSequence.length() > 20) {
                    etCompany.setText(charSequence.subSequence(0, 20));
                    etCompany.setSelection(20);
                    UiToast.makeText(getActivity(), R.string.work_info_toast_too_long).show();
                } else {
                    // vCompanyClear is looked up below this watcher, so it must be set before the
                    // first text change reaches this line.
                    vCompanyClear.setVisibility(etCompany.isFocused() && charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                    updateConfirmBtn();
                }

            }
            public void afterTextChanged(Editable editable) {}
        });
        etCompany.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text.
                vCompanyClear.setVisibility(etCompany.isFocused() && etCompany.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        vCompanyClear = view.findViewById(R.id.work_info_company_clear);
        vCompanyClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Emptying the field fires the watcher, which hides the button and disables
                // Confirm.
                etCompany.setText("");
            }
        });

        etPosition = view.findViewById(R.id.work_info_position_input);
        etPosition.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 20) {
                    etPosition.setText(charSequence.subSequence(0, 20));
                    etPosition.setSelection(20);
                    UiToast.makeText(getActivity(), R.string.work_info_toast_too_long).show();
                } else {
                    vPositionClear.setVisibility(etPosition.isFocused() && charSequence.length() > 0 ? View.VISIBLE : View.GONE);
                    updateConfirmBtn();
                }
            }
            public void afterTextChanged(Editable editable) {}
        });
        etPosition.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                vPositionClear.setVisibility(etPosition.isFocused() && etPosition.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        vPositionClear = view.findViewById(R.id.work_info_position_clear);
        vPositionClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etPosition.setText("");
            }
        });

        etYear = view.findViewById(R.id.work_info_year_input);
        // The whole year row opens the popup, and this fragment serves as both host and content
        // source; the year text is never typed.
        view.findViewById(R.id.work_info_year).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectionPopupViewCtrl.show(WorkInfoFragment.this,
                        WorkInfoFragment.this);
                hideSoftInput();
            }
        });

        confirmBtn = view.findViewById(R.id.work_info_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftInput();
                List<String> infoList = new ArrayList<>();
                infoList.add(etCompany.getText().toString());
                infoList.add(etPosition.getText().toString());
                // The order (company, position, year) is the order InfoConfirmViewCtrl receives
                // the values in.
                infoList.add(etYear.getText().toString());

                infoConfirmViewCtrl.show(infoList, WorkInfoFragment.this, new InfoConfirmViewCtrl.ConfirmCallback() {
                    public void onInfoConfirmPopupViewDismissed(boolean isConfirm) {
                        if (isConfirm) {
                            // The overlay goes up before the request starts and is hidden again in
                            // onResult on both success and failure.
                            loadingView.setVisibility(View.VISIBLE);
                            sendRequest();
                        }
                    }
                });
            }
        });
        // Disabled until the watchers or the year popup find all three fields filled.
        confirmBtn.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the button's default press elevation animation, which exists only from API
            // 21.
            confirmBtn.setStateListAnimator(null);
        }

        loadingView = view.findViewById(R.id.work_info_loading);
        // swallows clicks while the request is running
        loadingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

        for (int i = 2019; i >= 1990; i--) {
            yearList.add(String.valueOf(i));
        }
    }

    protected void updateConfirmBtn() {
        confirmBtn.setEnabled(etCompany.length() > 0 && etPosition.length() > 0 && etYear.length() > 0);
    }

    @Override
    public int getSelectionContentCount() {
        return yearList.size();
    }

    @Override
    public Object getSelectionContentItem(int position) {
        // Out-of-range positions yield "" instead of throwing.
        return position >= 0 && position < yearList.size() ? yearList.get(position) : "";
    }

    @Override
    public void onSelectionPopupViewDismissed(int position) {
        // A position outside the list leaves the year unchanged, but Confirm is still
        // re-evaluated.
        if (position >= 0 && position < yearList.size()) {
            etYear.setText(yearList.get(position));
        }
        updateConfirmBtn();
    }

    private void sendRequest() {
        // year stays 0 if the text does not parse; only popup values from yearList are ever set
        // here, and those always parse.
        long year = 0L;
        try {
            year = Long.parseLong(etYear.getText().toString());
        } catch (Exception ignore) {
        }

        LemonApi.getInstance().saveWorkInfo(etCompany.getText().toString(),
                etPosition.getText().toString(), year, new Callback<FeedCommentResultBean>() {
                    @Override
                    public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                        // Success is judged only by HTTP status 200 and the response body is not
                        // read; on any other status message is the HTTP reason phrase.
                        onResult(response.code() == 200, response.message());
                    }

                    @Override
                    public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                        // A null message makes onResult fall back to the work_info_toast_failed
                        // string.
                        onResult(false, null);
                    }

                    private void onResult(boolean success, String message) {
                        loadingView.setVisibility(View.GONE);
                        if (success) {
                            setActivityResult(Activity.RESULT_OK);
                            finishActivity();
                        } else {
                            if (StringUtil.isEmpty(message)) {
                                message = LemonApplication.getInstance().getString(R.string.work_info_toast_failed);
                            }
                            // The callback can arrive after the fragment is detached, when
                            // getActivity() is null, and then the toast is skipped.
                            if (getActivity() != null) {
                                UiToast.makeText(getActivity(), message).show();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Only the two text fields can raise the keyboard, since the year comes from the popup.
     */
    protected void hideSoftInput() {
        if (getActivity() != null) {
            KeyboardUtils.hideSoftInput(getActivity(), etCompany);
            KeyboardUtils.hideSoftInput(getActivity(), etPosition);
        }
    }
}
