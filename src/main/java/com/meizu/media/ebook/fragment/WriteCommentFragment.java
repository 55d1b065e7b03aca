/*
 * Screen fragment where a user rates a book with stars and writes a text comment, then sends both
 * to the activity's comment manager. The book id and name come from the arguments or the saved
 * state. onActivityCreated wires the edit box, the remaining-characters counter, the back-key
 * guard and the rating label. setupActionBar builds the send button in the action bar and stores
 * the activity that the other callbacks use. Sending needs a network and an authenticated action,
 * after which the fragment listens to the comment manager, and the success or failure callback
 * decides whether to leave the screen or allow another send.
 */
package com.meizu.media.ebook.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.common.widget.CompleteToast;
import com.meizu.common.widget.MzRatingBar;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.activity.WriteCommentActivity;
import com.meizu.media.ebook.common.fragment.BaseFragment;
import com.meizu.media.ebook.event.CommentChangeEvent;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.util.EBookUtils;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public class WriteCommentFragment extends BaseFragment implements CommentManager.ChangeCommentListener{
    public static final String TAG = WriteCommentFragment.class.getName();
    /**
     * Keys shared by the arguments bundle and the bundle written in onSaveInstanceState.
     */
    public static final String ARGUMENT_BOOK_ID = "book_id";
    public static final String ARGUMENT_BOOK_NAME = "book_name";
    public static final String ARGUMENT_LAST_INPUT = "last_input";
    public static final String ARGUMENT_FROM_READING = "from_reading";
    private long bookId;
    private String bookName;

    /**
     * Set only in setupActionBar; onActivityCreated and the listeners below dereference it, so
     * that method must have run before they do.
     */
    private BaseActivity activity;
    private ActionBar actionBar;
    /**
     * Configured in setupActionBar to place the send button at the right edge, vertically centred.
     */
    final ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
    @InjectView(R.id.scroll_view)
    ScrollView mScrollView;
    @InjectView(R.id.rating_bar)
    MzRatingBar mRatingBar;
    @InjectView(R.id.comment_edit)
    EditText mEditText;
    @InjectView(R.id.rating_tag)
    TextView mRatingTag;
    @InjectView(R.id.text_num)
    TextView mTextNum;
    private View sendCommentView;
    private ImageView sendView;
    private Handler handler;
    private InputMethodManager inputMethodManager;
    /**
     * Becomes true on any text change and is cleared by the key listener after each key event that
     * it does not consume.
     */
    private boolean textEdited;
    private Runnable showKeyboardRunnable;
    private Runnable textNumRunnable;

    /**
     * When true, a successful send opens the book detail screen instead of simply going back.
     */
    private boolean fromReading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the
        // values written in onSaveInstanceState; a missing key yields 0 for the id and false for
        // fromReading.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getLong(ARGUMENT_BOOK_ID);
            bookName = savedInstanceState.getString(ARGUMENT_BOOK_NAME);
            fromReading = savedInstanceState.getBoolean(ARGUMENT_FROM_READING,
                    false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARGUMENT_BOOK_ID, bookId);
        outState.putString(ARGUMENT_BOOK_NAME, bookName);
        outState.putBoolean(ARGUMENT_FROM_READING, fromReading);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_write_comment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The @InjectView fields stay null until this runs.
        ButterKnife.inject(this, rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pushes the whole fragment view down by the fake title height; the changed params only
        // take effect through the setLayoutParams call further down.
        int offsetY = EBookUtils.getFakeTitleHeight(getActivity());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getView()
                .getLayoutParams();
        lp.topMargin = offsetY;

        handler = new Handler();
        // Relies on activity having been set by setupActionBar before this point.
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        textEdited = false;

        // Posted with a 300 ms delay; the isAdded check skips it if the fragment was detached in
        // the meantime.
        showKeyboardRunnable = new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null && mEditText != null
                        && isAdded()) {
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    inputMethodManager.showSoftInput(mEditText,
                            0);
                }
            }
        };

        handler.postDelayed(showKeyboardRunnable, 300);

        // Uses the same 900-character threshold as the text watcher below.
        textNumRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mTextNum != null && mEditText != null
                        && mEditText.getText() != null) {
                    if (mEditText.getText().toString().length() >= 900) {
                        mTextNum.setVisibility(View.VISIBLE);
                    } else {
                        mTextNum.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };

        getView().setLayoutParams(lp);

        // Keeps send enabled only while the text holds a non-space character, and tells the
        // activity whether leaving may finish it directly.
        mEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (sendView != null) {
                    if (hasText(s.toString())) {
                        sendView.setClickable(true);
                        sendView.setEnabled(true);
                    } else {
                        sendView.setClickable(false);
                        sendView.setEnabled(false);
                    }
                }
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                textEdited = true;
                // The cast fails if the host is not a WriteCommentActivity; the catch swallows
                // that so typing keeps working.
                try {
                    if (hasText(s.toString())) {
                        ((WriteCommentActivity) activity)
                                .setFinishActivity(false);
                    } else {
                        ((WriteCommentActivity) activity)
                                .setFinishActivity(true);
                    }
                } catch (Exception e) {

                }

                if (handler != null && textNumRunnable != null) {
                }
                // The counter shows characters left out of 1000: at 950 characters it appears and
                // reads 50 in black, at 995 it reads 5 in red.
                if (mTextNum != null && s != null) {
                    if (mEditText.getText().toString().length() >= 900) {
                        mTextNum.setVisibility(View.VISIBLE);
                    } else {
                        mTextNum.setVisibility(View.INVISIBLE);
                    }
                    mTextNum.setText("" + (1000 - s.toString().length()));
                    if (s.toString().length() >= 990) {
                        mTextNum.setTextColor(getResources().getColor(
                                R.color.has_sign_days_red));
                    } else {
                        mTextNum.setTextColor(getResources().getColor(
                                R.color.text_color_black_100));
                    }
                }
            };

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            };

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            };
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ActivityManager.isUserAMonkey()) {
                            activity.onBackPressed();
                        }
                        // Asks for confirmation before leaving when there is text and the key
                        // event did not follow an edit; returning true consumes the back key, so
                        // the screen stays until the dialog's give-up button calls onBackPressed.
                        if (!textEdited
                                && mEditText != null
                                && mEditText.getText() != null
                                && hasText(mEditText.getText().toString())) {
                            EBookUtils.showDoubleButtonAlertDialog(activity,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.onBackPressed();
                                        }
                                    },
                                    null,
                                    getResources()
                                            .getString(
                                                    R.string.sure_to_exit_edit_comment),
                                    null,
                                    R.string.give_up,
                                    R.string.cancel,
                                    new ColorProfile(ColorProfile.ThemeType.DAY),
                                    false);
                            return true;
                        }
                    }
                }
                // Because this reset follows every unconsumed key event, textEdited only matters
                // for the event right after an edit; a back press's down event clears it before
                // its up event is checked.
                textEdited = false;
                return result;
            }
        });

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so 3.5 stars shows the label for 3; 0 and any value outside
                // 1 to 5 show the neutral prompt.
                switch ((int)rating) {
                    case 0:
                        mRatingTag.setText("总体评价");
                        break;
                    case 1:
                        mRatingTag.setText("非常糟糕");
                        break;
                    case 2:
                        mRatingTag.setText("较差");
                        break;
                    case 3:
                        mRatingTag.setText("一般般");
                        break;
                    case 4:
                        mRatingTag.setText("不错");
                        break;
                    case 5:
                        mRatingTag.setText("非常棒");
                        break;
                    default:
                        mRatingTag.setText("总体评价");
                        break;
                }
            }
        });


    }

    /**
     * Only plain spaces are stripped, so text made only of tabs or newlines still counts as
     * present; null counts as empty.
     */
    private boolean hasText(String s) {
        return (s != null && s.replaceAll(" ", "").length() > 0);
    }

    @Override
    public void setupActionBar(ActionBar bar) {
        actionBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        actionBarLayoutParams.rightMargin = getResources()
                .getDimensionPixelOffset(R.dimen.distance_8);
        // Stores the activity that every other callback in this class uses.
        activity = (BaseActivity) getActivity();
        sendCommentView = LayoutInflater.from(activity).inflate(
                R.layout.send_comment_layout, null);
        if (sendCommentView != null) {
            sendView = (ImageView) sendCommentView
                    .findViewById(R.id.send_view);
            // Send starts disabled until the text watcher sees text.
            sendView.setEnabled(false);
            if (sendView != null) {
                sendView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (activity != null && mRatingBar != null
                                && mEditText != null
                                && mEditText.getText() != null
                                && activity != null) {
                            // NONE and UNKNOWN network types both count as offline and only show
                            // the no-network message.
                            if (activity.getNetworkManager()
                                            .getNetworkType() != NetworkManager.NetworkType.NONE
                                    && activity.getNetworkManager()
                                            .getNetworkType() != NetworkManager.NetworkType.UNKNOWN) {

                                activity.requestAutheticatedAction(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Blocks repeat taps while the request is in flight;
                                        // onAddCommentFail makes the button clickable again.
                                        sendView.setClickable(false);
                                        // Drops fractions and caps the value at 5, so 4.5 stars is
                                        // sent as 4.
                                        int rating = Math.min(5, (int)mRatingBar.getRating());
                                        // Registers before addComment so the finish or fail
                                        // callback reaches this fragment.
                                        activity.getCommentManager().setChangeCommentListener(WriteCommentFragment.this);
                                        activity.getCommentManager().addComment(bookId,bookName,
                                                rating, mEditText.getText()
                                                        .toString(), activity);
                                    }
                                });
                            } else {
                                EBookUtils
                                        .showNetworkNotAvailable(activity);
                            }

                        }
                    }
                });

                sendView.setClickable(false);
                actionBar = activity.getSupportActionBar();
                actionBar.removeAllTabs();
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.removeAllTabs();
                actionBar.setTitle(R.string.write_book_comment);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
                // Shows the send button as the custom view next to the title.
                actionBar.setCustomView(sendCommentView, actionBarLayoutParams);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the comment manager so that a late result does not call into a fragment
        // whose views are gone, and removes pending runnables for the same reason.
        if (activity != null && activity.getCommentManager() != null) {
            activity.getCommentManager().setChangeCommentListener(null);
        }
        if (handler != null && textNumRunnable != null) {
            handler.removeCallbacks(textNumRunnable);
        }
        if (handler != null && showKeyboardRunnable != null) {
            handler.removeCallbacks(showKeyboardRunnable);
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void doAddCommentFinish(long userId) {
        // A result that arrives after the fragment is detached is ignored: no toast and no
        // navigation.
        if (activity != null && isAdded()) {
            hideSoftKeyboard();
            // Broadcasts the added comment with the user id so that subscribers can refresh.
            EventBus.getDefault().post(new CommentChangeEvent(userId, CommentChangeEvent.ADD_COMMENT));
            Log.d(TAG, "write comment success: " + userId);
            CompleteToast
                    .makeText(getApplicationContext(), "发表成功",
                            0).show();
            // When opened from reading, the book detail screen is brought to the front with the
            // book id, name and argument_replace extras, and this activity finishes; otherwise the
            // screen goes back, and any exception from onBackPressed is swallowed.
            if (fromReading) {
                Intent intent = new Intent("com.meizu.media.ebook.bookdetail");
                intent.putExtra("book_detail.id", bookId);
                intent.putExtra("book_detail.name", bookName);
                intent.putExtra("argument_replace", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                activity.finish();
            } else {
                try {
                    activity.onBackPressed();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onAddCommentFail(long userId) {
        // Re-enables the send button that the send runnable disabled, so the user can retry.
        sendView.setClickable(true);
    }

}
