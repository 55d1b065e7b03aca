/*
 * Shows a single-choice list of six report reasons and submits a report for the comment, reply or
 * thought named by the fragment arguments. onCreate reads the target ids, and onViewCreated fills
 * mData, attaches the Adapter and wires the submit button. Each BaseViewHolder click writes the
 * shared selectedIndex and rebinds all rows. Submitting builds a ReportDetail from the ids plus
 * the reason code mapped from selectedIndex and hands it to the activity's CommentManager, which
 * answers through onReportFinish while this fragment is its listener.
 */
package com.meizu.media.ebook.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.BaseActivity;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.adapter.HeaderRecyclerViewAdapter;
import com.meizu.media.ebook.common.fragment.RecyclerViewFragment;
import com.meizu.media.ebook.data.ReportDetail;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.util.EBookUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public class AddReportFragment extends RecyclerViewFragment
implements CommentManager.ReportListener {
    /**
     * Position of the chosen row in mData; -1 means none is chosen, which is why the submit button
     * starts disabled.
     */
    private int selectedIndex = -1;
    private Button addReportButton;
    private LayoutInflater inflater;
    /**
     * Reason labels in display order; their positions 0 to 5 are what the submit switch maps to
     * the TYPE_ codes, so both orders must match.
     */
    public List<String> mData = new ArrayList<String>();
    public static final int TYPE_SALACITY = 1; //色情
    public static final int TYPE_RUMOUR = 2; //谣言
    public static final int TYPE_SMEAR_CAMPAIGN = 3; //诽谤
    public static final int TYPE_POLITICALLY_SENSITIVE = 4; //政治敏感
    public static final int TYPE_ABUSE_ATTACK = 5; //辱骂攻击
    public static final int TYPE_OTHERS = 9; //其它
    private ActionBar actionBar;

    private long bookId;
    private String bookTitle;
    private int commentType;
    private long routerId,refId;

    public static final String PARAM_BOOK_ID = "bookId";
    public static final String PARAM_BOOK_TITLE = "bookTitle";
    public static final String PARAM_COMMENT_TYPE = "commentType";
    public static final String PARAM_ROUTER_ID = "routerId";

    public static final String PARAM_REF_ID = "refId";
    public static final int COMMENT_TYPE_COMMENT = 1;
    public static final int COMMENT_TYPE_COMMENT_REPLY = 2;
    public static final int COMMENT_TYPE_THOUGHT = 3;
    public static final int COMMENT_TYPE_THOUGHT_REPLY = 4;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing keys fall back to -1 for the ids and type and to an empty title; with no
        // arguments at all the fields keep their zero or null defaults.
        if(args != null) {
            bookId = args.getLong(PARAM_BOOK_ID,-1);
            bookTitle = args.getString(PARAM_BOOK_TITLE,"");
            commentType = args.getInt(PARAM_COMMENT_TYPE,-1);
            routerId = args.getLong(PARAM_ROUTER_ID,-1);
            refId = args.getLong(PARAM_REF_ID,-1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for Adapter.createItemViewHolder, which inflates each row with it.
        inflater = LayoutInflater.from(getActivity());

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_report, container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Top padding equal to the fake title height makes the list start below that title area.
        getRecyclerView().setPadding(0,EBookUtils.getFakeTitleHeight(getActivity()),0,0);
        // Added in the same order as the TYPE_ constants so that position i maps to the i-th code
        // in the submit switch.
        mData.add(getResources().getString(R.string.salacity));
        mData.add(getResources().getString(R.string.rumour));
        mData.add(getResources().getString(R.string.smear_campaign));
        mData.add(getResources().getString(R.string.politically_sensitive));
        mData.add(getString(R.string.abuse_attack));
        mData.add(getResources().getString(R.string.others));
        adapter = new Adapter();
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        addReportButton = (Button) view.findViewById(R.id.add_report_button);
        EBookUtils.setSFDinTestStyle(addReportButton,EBookUtils.SFDinType.MEDIUM);
        // Enabled only by a row click, and that click sets selectedIndex from a bound position, so
        // when the Runnable runs the index lies between 0 and 5.
        addReportButton.setEnabled(false);
        addReportButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                // The report is built inside the Runnable passed to requestAutheticatedAction, so
                // the fields are read when it runs, not when the button is tapped.
                baseActivity.requestAutheticatedAction(new Runnable() {
                    @Override
                    public void run() {
                        ReportDetail reportDetail = new ReportDetail();
                        reportDetail.bookId = bookId;
                        reportDetail.bookTitle = bookTitle;
                        reportDetail.commentType = commentType;
                        reportDetail.refRouterId = routerId;
                        reportDetail.refId = refId;
                        // Maps list position to the reason code. For example, position 5 (the last
                        // label) becomes TYPE_OTHERS, 9, while position 2 becomes
                        // TYPE_SMEAR_CAMPAIGN, 3.
                        switch (selectedIndex){
                            case 0:
                                reportDetail.type = TYPE_SALACITY;
                                break;
                            case 1:
                                reportDetail.type = TYPE_RUMOUR;
                                break;
                            case 2:
                                reportDetail.type = TYPE_SMEAR_CAMPAIGN;
                                break;
                            case 3:
                                reportDetail.type = TYPE_POLITICALLY_SENSITIVE;
                                break;
                            case 4:
                                reportDetail.type = TYPE_ABUSE_ATTACK;
                                break;
                            case 5:
                                reportDetail.type = TYPE_OTHERS;
                                break;
                        }
                        baseActivity.getCommentManager().addReport(reportDetail);
                    }
                });
            }
        });
        ((BaseActivity) getActivity()).getCommentManager().setReportListener(this);
    }
    @Override
    public void setupActionBar(ActionBar actionBar) {
        this.actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        this.actionBar.removeAllTabs();
        this.actionBar.setDisplayOptions(12);
        this.actionBar.setTitle(getString(R.string.report_reason));
    }
    @Override
    public RecyclerView.LayoutManager onInitLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    @Override
    public void onReportFinish(boolean isSuccess) {
        // Skips results that arrive after the fragment is detached, when getActivity() could be
        // null.
        if(isAdded()){
            // Success shows a toast and closes the hosting activity; failure keeps the screen and
            // the current selection open behind a one-button server-error dialog.
            if(isSuccess){
                CompleteToast.makeText(getApplicationContext(),R.string.reported,
                        0).show();
                getActivity().finish();
            } else {
                EBookUtils.showSingleButtonAlertDialog(getActivity(), null, null,getResources().getString(R.string.server_exception),
                        new ColorProfile(ColorProfile.ThemeType.DAY), getResources().getString(R.string.ok),
                        false);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity)getActivity()).getCommentManager().setReportListener(null);
    }

    /**
     * Feeds mData to the header-capable base adapter; positions given to the basic item methods
     * are used directly as mData indexes.
     */
    class Adapter extends  HeaderRecyclerViewAdapter{

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
        public BaseViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
                View v = inflater.inflate(R.layout.report_item, parent, false);
                return new BaseViewHolder(v);
        }

        public void bindItemViewHolder(BaseViewHolder mHolder, int position) {
            mHolder.bind(mData.get(position),position);
        }

        @Override
        public int getBasicItemCount() {
            return mData.size();
        }
    }
    private Adapter adapter;
    /**
     * Row holder whose fields are filled by the generated injector; the row's tag carries its
     * current position for the click handler.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.report_reason) TextView mReason;
        @InjectView(R.id.report_check_icon) ImageView mCheckIcon;
        View rootView;
        public BaseViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The tag is the position written by bind, so the click reads the row's latest
                    // bound position even after the holder is recycled.
                    int index = ((Integer)v.getTag()).intValue();
                    selectedIndex = index;
                    addReportButton.setEnabled(true);
                    // Rebinding all rows lets each bind compare its position with the new
                    // selectedIndex, so the old check mark clears; tapping row 3 after row 1 hides
                    // row 1's icon and shows row 3's.
                    adapter.notifyDataSetChanged();

                }
            });
            ButterKnife.inject(this, convertView);
        }

        public void bind(String reasonContent,int position) {
            EBookUtils.setSFDinTestStyle(mReason,EBookUtils.SFDinType.MEDIUM);
            mReason.setText(reasonContent);
            // The selected row gets a visible check and the theme color; the others use INVISIBLE,
            // which keeps the icon's layout space so text does not shift.
            if(selectedIndex == position){
                mCheckIcon.setVisibility(View.VISIBLE);
                mReason.setTextColor(getResources().getColor(R.color.theme_color_f6));
            } else {
                mCheckIcon.setVisibility(View.INVISIBLE);
                mReason.setTextColor(getResources().getColor(R.color.text_color_black_100));
            }
            // Set on every bind because holders are reused for different positions.
            rootView.setTag(Integer.valueOf(position));
        }
    }
}
