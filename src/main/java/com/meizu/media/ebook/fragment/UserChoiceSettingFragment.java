/*
 * Lets the user tick reading channels and put them in order, then stores the result as JSON in
 * shared preferences. onCreateView loads the items from preferences into SimpleAdapter. Attaching
 * the adapter to the RecyclerView installs SimpleItemTouchHelper, so rows can be dragged only by
 * their handle. A checkbox change updates the item in place and passes a fresh snapshot to an
 * optional OnChoiceChangedListener, and unticking a channel asks for confirmation.
 * checkAndSaveUserSelection runs from the up button, and from back when tips are shown; it refuses
 * to save when no channel is ticked, and otherwise writes the preference and the read choice and
 * logs stats.
 */
package com.meizu.media.ebook.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meizu.common.widget.GuidePopupWindow;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.FragmentsActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.entity.UserPreference;
import com.meizu.media.ebook.entity.UserPreferenceItem;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.ItemTouchUIUtilImpl;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.media.ebook.util.UserPreferenceUtils;

import de.greenrobot.event.EventBus;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.helper.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 选择列表的显示与顺序
 */
public class UserChoiceSettingFragment extends Fragment {
    /**
     * Argument key read in onCreate; it decides whether the tips header, the extra top padding and
     * the back-press handler are used.
     */
    public static final String ARGS_TIPS = "display_tips";

    /**
     * Stays true when no arguments were set, which matches the default that onCreate reads.
     */
    private boolean displayTips = true;
    private OnChoiceChangedListener choiceChangeListener = null;
    private RecyclerView recyclerView;
    public UserChoiceSettingFragment.SimpleAdapter mAdapter;

    SharedPreferences preferences;
    /**
     * Holds the no-channel dialog, so the back handler can close it instead of trying to save
     * again.
     */
    AlertDialog dialog = null;

    /**
     * Created at most once, while row 0 is bound. The touch helper dismisses it when a drag
     * starts, and onDestroy dismisses it too.
     */
    GuidePopupWindow guidePopupWindow = null;

    /**
     * Passing the flag through arguments keeps it available when the system re-creates the
     * fragment.
     */
    public static UserChoiceSettingFragment newInstance(boolean displayTips) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TIPS, displayTips);
        UserChoiceSettingFragment userChoiceSettingFragment = new UserChoiceSettingFragment();
        userChoiceSettingFragment.setArguments(args);
        return userChoiceSettingFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            displayTips = getArguments().getBoolean(ARGS_TIPS, true);
        }
    }

    public void setChoiceChangeListener(OnChoiceChangedListener listener) {
        choiceChangeListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_choice_setting, container, false);
        if (displayTips) {
            v.findViewById(R.id.user_choice_tips).setVisibility(View.VISIBLE);
            // With tips shown, the top padding grows by EBookUtils.getFakeTitleHeight in addition
            // to the layout's own padding.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + EBookUtils.getFakeTitleHeight(getActivity()),
                    v.getPaddingRight(), v.getPaddingBottom());
        } else {
            v.findViewById(R.id.user_choice_tips).setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // checkAndSaveUserSelection later reads and writes this same preferences object.
        preferences = getActivity().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        mAdapter = new UserChoiceSettingFragment.SimpleAdapter(getActivity());
        // The adapter keeps this list. Checkbox edits and drag swaps change it in place, and that
        // is the list that gets saved.
        mAdapter.setData(UserPreferenceUtils.getUserPreferenceItems(preferences));
        recyclerView.setAdapter(mAdapter);

        // The back handler is registered only in tips mode. Returning true consumes back: first to
        // close an open no-channel dialog, and otherwise when the save is refused.
        if (displayTips) {
            ((FragmentsActivity) getActivity()).addOnBackPressedListener(new FragmentsActivity.OnBackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    boolean result = false;
                    if (dialog != null && dialog.isShowing()) {
                        //截获back事件，只让dialog消失
                        dialog.cancel();
                        result = true;
                    } else {
                        result = checkAndSaveUserSelection();
                    }
                    return result;
                }
            });
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies each item's id and checked state into a new array in the current display order. Used
     * for listener snapshots, so listeners never hold the adapter's own items. Returns an empty
     * array when no adapter exists yet.
     */
    private UserPreference[] collectPreferences() {
        UserPreference[] result;
        if (mAdapter != null) {
            ArrayList<UserPreferenceItem> items = mAdapter.getData();
            int itemCount = items.size();
            result = new UserPreference[itemCount];
            for (int i = 0; i < itemCount; i++) {
                UserPreferenceItem item = items.get(i);
                UserPreference data = new UserPreference();
                data.id = item.id;
                data.isChecked = item.isChecked;
                result[i] = data;
            }
        } else {
            result = new UserPreference[0];
        }
        return result;
    }

    /**
     * Returns true, meaning the event is consumed and the screen stays, only when no channel is
     * ticked. A completed save returns false, and so does a missing adapter.
     */
    public boolean checkAndSaveUserSelection() {
        if (mAdapter != null) {
            ArrayList<UserPreferenceItem> items = mAdapter.getData();
            int itemCount = items.size();
            UserPreference[] result = new UserPreference[itemCount];
            // Example: items A ticked, B unticked, C ticked in that order give a count of 2, a
            // result of three entries, and a stats array of [idA, idC].
            int selectItemCount = 0;
            for (int i = 0; i < itemCount; i++) {
                UserPreferenceItem item = items.get(i);
                if (item.isChecked) {
                    selectItemCount++;
                }
                UserPreference data = new UserPreference();
                data.id = item.id;
                data.isChecked = item.isChecked;
                result[i] = data;
            }
            if (selectItemCount <= 0) {
                showNoChannelDialog();
                // 截获事件，返回true
                return true;
            }
            SharedPreferences.Editor editor = preferences.edit();
            // A missing old value is null, so the very first save always differs from the new JSON
            // and gets written.
            String oldPreferenceString = preferences.getString("user_preference", null);
            String newPreferenceString = EBookUtils.getIdentityGson().toJson(result);
            // Writing and calling initUserPreference happen only when the JSON really changed.
            // Reordering counts as a change because the array order is part of the JSON.
            if (!TextUtils.equals(oldPreferenceString, newPreferenceString)) {
                //用户偏好有更新,写入配置
                editor.putString("user_preference", newPreferenceString);
                editor.putInt("read_choice", getReadChoiceFromUserPreference(result));
                editor.apply();
                ((BaseActivity) getActivity()).getAuthorityManager().initUserPreference();
            }
            // The flag defaults to true, so the first save ever clears it and posts a sticky event
            // for BookstoreFragment. It reuses the same editor, which applies a second time.
            if (preferences.getBoolean("not_set_user_preference", true)) {
                editor.putBoolean("not_set_user_preference", false);
                editor.apply();
                EventBus.getDefault().postSticky(new BookstoreFragment.OnUserChoiceItemDismiss());
            }

            // Sized by the ticked count from the first loop, so only ticked ids fill it, in
            // display order.
            int[] data = new int[selectItemCount];
            int i = 0;
            for(UserPreference preference: result) {
                if (!preference.isChecked) {
                    continue;
                }
                data[i] = preference.id;
                i++;
            }
            StatsUtils.saveUserPreference(EBookUtils.getIdentityGson().toJson(data), mAdapter.isOrderAdjusted(),
                    UserChoiceSettingFragment.class.getSimpleName());
        }


        return false;
    }

    /**
     * 根据用户的偏好设置获得该用户的喜好类型
     */
    public static int getReadChoiceFromUserPreference(UserPreference[] userPreferences) {
        // Only checked entries count. BOYS or GIRLS together with PUB gives 1, BOYS/GIRLS
        // alone gives 3, PUB alone gives 2. Neither, null or empty gives 0.
        int readChoice;
        if (userPreferences == null || userPreferences.length == 0) {
            readChoice = 0;
        } else {
            boolean hasBoysAndGirls = false;
            boolean hasPub = false;
            // Example: BOYS ticked and PUB unticked. The PUB entry is skipped, hasBoysAndGirls
            // becomes true, and the result is 3.
            for (UserPreference userPreference : userPreferences) {
                if (!userPreference.isChecked) {
                    continue;
                }
                int id = userPreference.id;
                if (id == Channel.BOYS.getId() || id == Channel.GIRLS.getId()) {
                    hasBoysAndGirls = true;
                } else if (id == Channel.PUB.getId()) {
                    hasPub = true;
                }
            }
            // The combined case must be tested first, or a selection holding both would end in a
            // single-flag branch.
            if (hasBoysAndGirls && hasPub) {
                readChoice = 1;
            } else if (hasBoysAndGirls) {
                readChoice = 3;
            } else if (hasPub) {
                readChoice = 2;
            } else {
                readChoice = 0;
            }
        }
        return readChoice;
    }

    /**
     * Android 通过onOptionsItemSelected方法定义actionBar上item的点击动作
     *
     * 返回true：消费该事件，不再继续传递
     * 返回false：则依次进行传递，直到有函数返回true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            // When the save is refused (true), the event is consumed. When the save completes,
            // the event is passed on.
            return checkAndSaveUserSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showNoChannelDialog() {
        // The statistics event is recorded before the dialog is built, once per refused save.
        StatsUtils.showSelectChannelDialog();
        dialog = new AlertDialog.Builder(getContext()).setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setMessage(R.string.please_choose_at_least_one_channel)
                .create();
        // Touching outside does not close the dialog; the OK button or back does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an AppCompatActivity with a support action bar, or this cast or the
        // setup calls fail.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        setupActionBar(actionBar);
    }

    private void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(true);
        // The home-as-up button is what produces the android.R.id.home item handled in
        // onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.user_choice);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set only while row 0 is bound and the tips flag is on, so it may still be
        // null here.
        if (guidePopupWindow != null) {
            guidePopupWindow.dismiss();
        }
    }

    /**
     * Binds each UserPreferenceItem to a row. It listens to every row's checkbox itself and finds
     * the item through the id stored in the checkbox tag.
     */
    public class SimpleAdapter extends RecyclerView.Adapter<UserChoiceSettingFragment.SimpleViewHolder>
            implements CompoundButton.OnCheckedChangeListener {

        private Context context;
        private ArrayList<UserPreferenceItem> data;
        private SimpleItemTouchHelper touchHelper;
        /**
         * Set by the first drag move and never reset, so it is reported as true even if the rows
         * end up in their first order.
         */
        private boolean orderAdjusted;


        public SimpleAdapter(Context context) {
            this.context = context;
            // Stable ids come from item ids, so RecyclerView follows rows by channel rather than
            // by position while they move.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            if (data == null || position < 0 || position >= data.size()) {
                // -1 is returned for positions outside the list or when no data is set.
                return -1L;
            }
            return data.get(position).id;
        }

        public ArrayList<UserPreferenceItem> getData() {
            return data;
        }

        public void setData(ArrayList<UserPreferenceItem> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public UserChoiceSettingFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater  = LayoutInflater.from(context);
            return new UserChoiceSettingFragment.SimpleViewHolder(mInflater.inflate(R.layout.user_choice_setting_item, parent, false));
        }

        @Override
        public void onBindViewHolder(UserChoiceSettingFragment.SimpleViewHolder holder, int position) {
            if (data == null || position < 0 || position >= data.size()) {
                return;
            }
            final UserPreferenceItem item = data.get(position);
            holder.title.setText(item.title);
            holder.subTitle.setText(item.summary);
            // touchHelper is set when the adapter is attached to the RecyclerView. Before that,
            // handles get no touch listener, and rows cannot be dragged.
            if (touchHelper != null) {
                holder.dragHandler.setOnTouchListener(touchHelper);
            }
            // The tips flag is cleared only when the popup is dismissed. Only one guide is created,
            // and it stays in the field.
            if (position == 0) {
                final SharedPreferences tipsPreferences = getContext().getSharedPreferences("tips_status", Context.MODE_PRIVATE);
                if (guidePopupWindow == null && tipsPreferences.getBoolean("user_choice_tips", true)) {
                    guidePopupWindow = new GuidePopupWindow(getContext());
                    guidePopupWindow.setMessage(getString(R.string.drag_to_sort));
                    guidePopupWindow.setOutsideTouchable(false);
                    guidePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tipsPreferences.edit().putBoolean("user_choice_tips", false).apply();
                        }
                    });
                    guidePopupWindow.setLayoutMode(4);
                    guidePopupWindow.show(holder.dragHandlerIcon
                            , -ScreenUtils.dp2Px(getContext(), 5.0F), -ScreenUtils.dp2Px(getContext(), 45.0F));
                }
            }
            // The listener is removed before setChecked. A recycled checkbox still carries the
            // previous item's tag, and setting its state with the listener attached would change
            // that other item and could open the hide dialog.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isChecked);
            // Items are found by id rather than position, because positions change as rows are
            // dragged.
            holder.checkBox.setTag(item.id);
            holder.checkBox.setOnCheckedChangeListener(this);

        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // The drag is kept from going below the list only when tips are hidden, since
            // clampToBottom is the inverse of displayTips.
            touchHelper = SimpleItemTouchHelper.install(this, recyclerView, !displayTips, UserChoiceSettingFragment.this);
        }

        /**
         * Linear search that returns the first item with the id, or null when there is none.
         */
        public UserPreferenceItem getItemById(int id) {
            if (data != null) {
                for (UserPreferenceItem ds : data) {
                    if (ds != null && ds.id == id) {
                        return ds;
                    }
                }
            }
            return null;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (data!=null) {
                // Ignores checkboxes whose tag is not an Integer id, for example one not yet
                // bound.
                if(!(buttonView.getTag() instanceof Integer)){
                    return;
                }
                UserPreferenceItem ds = getItemById((int) buttonView.getTag());
                //取消选中，弹出提示对话框
                if(!isChecked){
                    showHideConfirmDialog(ds.title,buttonView);
                }
                ds.isChecked = isChecked;
                if (choiceChangeListener != null) {
                    choiceChangeListener.onChoiceChanged(collectPreferences());
                }
            }
        }

        /**
         * Only notifies the move. onMove has already swapped the list entries, and notifying first
         * would show the rows in an order the data does not yet have.
         */
        public void onDataSwap(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
            orderAdjusted = true;
        }

        public boolean isOrderAdjusted() {
            return orderAdjusted;
        }

        /**
         * 取消选中，弹出提示对话框
         */
        private void showHideConfirmDialog(String title, final CompoundButton checkBox){
            // The later setCancelable(true) in this chain is the one in effect. So back closes the
            // dialog and runs onCancel, which re-ticks the box just as the cancel button does. The
            // hide button leaves the box unticked.
            new AlertDialog.Builder(context).setCancelable(false)
                    .setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatsUtils.showEnsureHideChannel(true, "UserChoiceSettingFragment");
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatsUtils.showEnsureHideChannel(false, "UserChoiceSettingFragment");
                            checkBox.setChecked(true);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            StatsUtils.showEnsureHideChannel(false, "UserChoiceSettingFragment");
                            checkBox.setChecked(true);
                        }
                    }).setMessage(String.format(context.getString(R.string.ensure_hide_channel), title)).setCancelable(true).show();
        }

    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subTitle;
        public View dragHandler;
        public ImageView dragHandlerIcon;
        public CheckBox checkBox;
        public ViewGroup content;
        public UserPreferenceItem data;

        View rootView;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            dragHandler = itemView.findViewById(R.id.drag_handler);
            dragHandlerIcon = (ImageView) itemView.findViewById(R.id.drag_handler_icon);
            checkBox = (CheckBox) itemView.findViewById(android.R.id.checkbox);
            content = (ViewGroup) itemView.findViewById(R.id.content);
            rootView = itemView;
            // Tapping anywhere on the row toggles the checkbox, which goes through the adapter's
            // onCheckedChanged exactly like a direct tap.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }
    }

    /**
     * ItemTouchHelper callback that allows only vertical drags. It starts them from a touch on the
     * row's handle and keeps the dragged row from being drawn above the top of the list. It also
     * keeps the row from going past the list's bottom when clampToBottom is set.
     */
    public static class SimpleItemTouchHelper extends ItemTouchHelper.Callback implements View.OnTouchListener {

        private static final ItemTouchUIUtilImpl.Lollipop uiUtil = new ItemTouchUIUtilImpl.Lollipop();

        private ItemTouchHelper itemTouchHelper;
        private UserChoiceSettingFragment.SimpleAdapter adapter;
        private RecyclerView recyclerView;
        private boolean clampToBottom = false;

        private UserChoiceSettingFragment fragment;
        private RecyclerView.ViewHolder selectedHolder = null;
        /**
         * The constructor is private, so install is the only way to build a helper. It attaches a
         * new ItemTouchHelper to the RecyclerView and stores the adapter, the clamp flag and the
         * fragment.
         */
        public static UserChoiceSettingFragment.SimpleItemTouchHelper install(UserChoiceSettingFragment.SimpleAdapter adapter, RecyclerView recyclerView,
                                                                              boolean clampToBottom, UserChoiceSettingFragment fragment) {
            UserChoiceSettingFragment.SimpleItemTouchHelper helper = new UserChoiceSettingFragment.SimpleItemTouchHelper();
            helper.adapter = adapter;
            helper.recyclerView = recyclerView;
            helper.itemTouchHelper = new ItemTouchHelper(helper);
            helper.itemTouchHelper.attachToRecyclerView(recyclerView);
            helper.clampToBottom = clampToBottom;
            helper.fragment = fragment;
            return helper;
        }

        private SimpleItemTouchHelper() {

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so a drag starts only through startDrag in onTouch, on
            // the handle.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Swaps the backing list at both adapter positions and then notifies the move.
            // Returning true tells ItemTouchHelper that the move happened. Example: dragging row 2
            // over row 1 exchanges list entries 2 and 1.
            Collections.swap(adapter.getData(), source.getAdapterPosition(), target.getAdapterPosition());
            adapter.onDataSwap(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            //限制条件，不能上移出屏幕
            if (viewHolder.itemView.getTop() + dY < 0) {
                dY = 0.0f;
            }
            //限制条件，不能下移出屏幕
            if (clampToBottom && viewHolder.itemView.getBottom() + dY > recyclerView.getBottom()) {
                dY = recyclerView.getBottom() - viewHolder.itemView.getBottom();
            }
            uiUtil.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Selection highlighting and dismissing the guide happen only on Lollipop and later;
            // on earlier versions this method only calls super.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setSelected(true);
                    if (fragment != null && fragment.guidePopupWindow != null) {
                        fragment.guidePopupWindow.dismiss();
                    }
                    // The dragged holder is kept so the same row can be un-highlighted when the
                    // idle state arrives.
                    selectedHolder = viewHolder;
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && selectedHolder != null) {
                    selectedHolder.itemView.setSelected(false);
                    selectedHolder = null;
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Nothing is done when the helper is not set up or the handle has no View parent.
            if (itemTouchHelper == null || recyclerView == null || !(v.getParent() instanceof View)) {
                return false;
            }

            if (MotionEventCompat.getActionMasked(e) == MotionEvent.ACTION_DOWN) {
                // The handle's direct parent is looked up as a child of the RecyclerView, so the
                // handle must sit directly inside the row's root view.
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder((View) v.getParent());
                if (viewHolder != null) {
                    itemTouchHelper.startDrag(viewHolder);
                    // Consuming ACTION_DOWN keeps the touch with the handle once the drag has
                    // started; other actions are left unhandled.
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Called on every checkbox change with a new array from collectPreferences, in the current
     * display order.
     */
    public interface OnChoiceChangedListener {
        void onChoiceChanged(UserPreference[] userPreferences);
    }
}
