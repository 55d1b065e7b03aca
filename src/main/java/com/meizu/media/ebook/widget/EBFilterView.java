/*
 * Shows a filter panel for a book category list: choices for serial status, charge type and sort
 * order, plus a row of subcategory labels, with the selected choice in each group tinted by a
 * highlight colour. Selection lives in four ints, serializeState, chargeState, selectedCategoryId
 * and sortState. Clicks go through one shared listener that maps a view's string tag onto those
 * ints, recolours every label with setTextColor and posts the caller's Runnable. Callers supply
 * the subcategory list and colour with setParamArrayListAndColor, save and restore the four ints
 * with getParams and setParams, and read a text summary with getFilterString. bindFilterView must
 * run before clicks do anything, because it sets the tags and listeners.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.ThirdCategoryParam;
import com.meizu.media.ebook.util.StatsUtils;

import java.util.ArrayList;
import java.util.List;

public class EBFilterView extends LinearLayout{
    @InjectView(R.id.serialize_total)
    TextView mSerializeTotal;
    @InjectView(R.id.end)
    TextView mFinished;
    @InjectView(R.id.serializing)
    TextView mSerializing;
    @InjectView(R.id.charge_total)
    TextView mChargeTotal;
    @InjectView(R.id.charge)
    TextView mCharge;
    @InjectView(R.id.free)
    TextView mFree;
    @InjectView(R.id.scroll_layout)
    LinearLayout mFlowLayout;
    @InjectView(R.id.total_sort)
    TextView mTotalSort;
    @InjectView(R.id.high_sale)
    TextView mHighSale;
    @InjectView(R.id.view_line)
    View mViewLine;
    @InjectView(R.id.view_line2)
    View mViewLine2;
    @InjectView(R.id.small_view_line)
    View mSmallViewLine;

    private Context context;
    private TextView totalCategoryView;
    /**
     * For both fields, -1 selects the total entry, 0 the first option (mCharge, mSerializing) and
     * any other value the second (mFree, mFinished). The listener, setTextColor and
     * getFilterString all read them this way.
     */
    private int chargeState=-1;
    private int serializeState=-1;
    private Handler handler;
    private Runnable changeCallback;
    /**
     * selectedCategoryId holds a ThirdCategoryParam id, and 0 means the 全部 entry, so a category
     * whose id is 0 cannot be told apart from it.
     */
    private int selectedCategoryId=0,selectedCategoryIndex;
    /**
     * 0 highlights mTotalSort and any other value mHighSale.
     */
    private int sortState=0;
    /**
     * Highlight colour. It stays 0 until setParamArrayListAndColor supplies one.
     */
    private int selectedColor;
    private ArrayList<ThirdCategoryParam> categoryParams=new ArrayList<>();
    /**
     * Index 0 is the 全部 label and index i+1 belongs to categoryParams index i, once the labels are
     * built.
     */
    private List<TextView> categoryViews=new ArrayList<>();

    public EBFilterView(Context context) {
        this(context,null);
    }
    public EBFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The Handler is bound to the looper of the thread that builds the view, and
        // changeCallback later runs there.
        handler=new Handler();
        View view = LayoutInflater.from(context).inflate(R.layout.category_detail_filter_layout, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               //消耗点击事件
            }
        });
        // Injection must come before bindFilterView and setTextColor, which use these fields
        // without null checks.
        ButterKnife.inject(this, view);
        addView(view);
    }

    private String filterString;

    /**
     * The order is serialize, charge, category id, sort, which is the order setParams reads back.
     * For example, [0, -1, 0, 1] means serializing, all charges, all categories and high sale.
     */
    public ArrayList<Integer> getParams(){
        ArrayList<Integer> list=new ArrayList<>();
        list.add(serializeState);
        list.add(chargeState);
        list.add(selectedCategoryId);
        list.add(sortState);
        return list;
    }

    public void setParams(ArrayList<Integer> params){
        // A null list, or one of any size other than four, leaves the current state in place. The
        // panel is rebound either way.
        if(params!=null&&params.size()==4){
            serializeState=params.get(0);
            chargeState=params.get(1);
            selectedCategoryId=params.get(2);
            sortState=params.get(3);
        }
        bindFilterView();
    }

    /**
     * A null list hides the category row. Labels are created on the first bind that sees a
     * nonempty list.
     */
    public void setParamArrayListAndColor(ArrayList<ThirdCategoryParam> list,int color){
        categoryParams=list;
        selectedColor=color;
        bindFilterView();
    }

    public void bindFilterView(){
        if(categoryParams!=null){
            if(categoryParams.size()==0){
                mFlowLayout.setVisibility(GONE);
                mSmallViewLine.setVisibility(GONE);
            }else{
                mSmallViewLine.setVisibility(VISIBLE);
                mFlowLayout.setVisibility(VISIBLE);
            }
            // Labels are built only while categoryViews is empty. After the first nonempty list,
            // later calls keep the existing labels, and the tag and listener loop below also runs
            // only on that first build.
            if(categoryViews.size()==0){
                for(int i=0;i<categoryParams.size();i++){
                    // The 全部 label is inserted ahead of the first category, so n categories
                    // produce n+1 labels.
                    if(i==0){
                        ViewGroup.MarginLayoutParams layoutParams=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin=getResources().getDimensionPixelOffset(R.dimen.distance_24);
                        layoutParams.rightMargin= 0;
                        layoutParams.topMargin=0;
                        layoutParams.bottomMargin=0;
                        TextView textView=new TextView(context);
                        textView.setVisibility(VISIBLE);
                        textView.setText("全部");
                        // Left padding is zero on API level N (24) and the distance_24 dimension
                        // on every other level. Category labels use the same split with
                        // distance_31.
                        textView.setPadding( (Build.VERSION.SDK_INT==Build.VERSION_CODES.N?0:getResources().getDimensionPixelOffset(R.dimen.distance_24)),0,0,0);
                        textView.setTextColor(getResources().getColor(R.color.text_color_black_100));
                        textView.setTextSize(14.0f);
                        textView.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
                        mFlowLayout.addView(textView,layoutParams);
                        categoryViews.add(textView);
                        totalCategoryView=textView;
                    }
                    ViewGroup.MarginLayoutParams layoutParams=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin=getResources().getDimensionPixelOffset(R.dimen.distance_31);
                    // Only the last label gets distance_16 on its right side, both as margin and
                    // as padding.
                    if(i==(categoryParams.size()-1)){
                        layoutParams.rightMargin= getResources().getDimensionPixelOffset(R.dimen.distance_16);
                    }else{
                        layoutParams.rightMargin= 0;
                    }
                    layoutParams.topMargin=0;
                    layoutParams.bottomMargin=0;
                    TextView textView=new TextView(context);
                    int padding=(Build.VERSION.SDK_INT==Build.VERSION_CODES.N?0:getResources().getDimensionPixelOffset(R.dimen.distance_31));
                    if(i==(categoryParams.size()-1)){
                        textView.setPadding(padding, 0, getResources().getDimensionPixelOffset(R.dimen.distance_16), 0);
                    }else{
                        textView.setPadding(padding, 0, 0, 0);
                    }
                    textView.setText(categoryParams.get(i).getName());
                    textView.setText(categoryParams.get(i).getName());
                    textView.setTextColor(getResources().getColor(R.color.text_color_black_100));
                    textView.setTextSize(14.0f);
                    textView.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
                    textView.setVisibility(VISIBLE);
                    mFlowLayout.addView(textView,layoutParams);
                    categoryViews.add(textView);
                }
                // Tags tie each label to a category by position. With three categories the tags
                // are categoryTotal, categorys0, categorys1 and categorys2, and the listener turns
                // categorysK back into categoryParams index K.
                for(int i=0;i<categoryViews.size();i++){
                    if(i==0){
                        categoryViews.get(i).setTag("categoryTotal");
                    }else{
                        categoryViews.get(i).setTag("categorys"+(i-1));
                    }
                    categoryViews.get(i).setOnClickListener(filterClickListener);
                }
            }
        }else{
            mFlowLayout.setVisibility(GONE);
            mSmallViewLine.setVisibility(GONE);
        }
        // The fixed choices are retagged and rewired on every bind. These tag strings must match
        // the ones the listener compares against.
        mSerializeTotal.setTag("serializeTotal");
        mFinished.setTag("finished");
        mSerializing.setTag("serializing");
        mChargeTotal.setTag("chargeTotal");
        mCharge.setTag("charge");
        mFree.setTag("free");
        mTotalSort.setTag("totalSort");
        mHighSale.setTag("highSale");
        if(totalCategoryView!=null){
            totalCategoryView.setTag("categoryTotal");
        }
        mSerializeTotal.setOnClickListener(filterClickListener);
        mFinished.setOnClickListener(filterClickListener);
        mSerializing.setOnClickListener(filterClickListener);
        mChargeTotal.setOnClickListener(filterClickListener);
        mCharge.setOnClickListener(filterClickListener);
        mFree.setOnClickListener(filterClickListener);
        mTotalSort.setOnClickListener(filterClickListener);
        mHighSale.setOnClickListener(filterClickListener);
        if(totalCategoryView!=null){
            totalCategoryView.setOnClickListener(filterClickListener);
        }
        // Recolouring last makes the highlight match any state restored by setParams.
        setTextColor();
    }

    public void setRunnable(Runnable runnable){
        this.changeCallback=runnable;
    }

    /**
     * Builds a slash-separated summary: the serial and charge choices when not total, then the
     * selected category name, then always the sort label with no trailing slash. For
     * serializeState 1, chargeState -1, a selected category named X and sortState 0, the result is
     * 完结/X/综合排序. With every group on its total, only the sort label remains.
     */
    public String getFilterString(){
        filterString="";
        if(serializeState!=-1){
            if(serializeState==0){
                filterString+="连载";
                filterString+="/";
            }else{
                filterString+="完结";
                filterString+="/";
            }
        }
        if(chargeState != -1){
            if(chargeState==0){
                filterString+="收费";
                filterString+="/";
            }else{
                filterString+="免费";
                filterString+="/";
            }
        }
        if(categoryParams!=null&&categoryParams.size()!=0&&selectedCategoryId!=0){
            for(int i=0;i<categoryParams.size();i++){
                // Every category with a matching id appends its name, so duplicate ids repeat it.
                if(categoryParams.get(i).getId()==selectedCategoryId){
                    filterString+=categoryParams.get(i).getName();
                    filterString+="/";
                }
            }
        }
        if(sortState==0){
            filterString+="综合排序";
        }else{
            filterString+="销量最高";
        }
        return filterString;
    }

    public void hideViewLine(){
        if(mViewLine!=null){
            mViewLine.setVisibility(GONE);
        }
    }

    public void showViewLine2(){
        if(mViewLine2!=null){
            mViewLine2.setVisibility(VISIBLE);
        }
    }

    /**
     * Resets every label to the default black, then tints the chosen label in each group with
     * selectedColor. Each group therefore shows at most one highlighted label.
     */
    public void setTextColor(){
        mSerializeTotal.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mFinished.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mSerializing.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mChargeTotal.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mCharge.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mFree.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mTotalSort.setTextColor(getResources().getColor(R.color.text_color_black_100));
        mHighSale.setTextColor(getResources().getColor(R.color.text_color_black_100));
        if(totalCategoryView!=null){
            totalCategoryView.setTextColor(getResources().getColor(R.color.text_color_black_100));
        }
        for(int i=0;i<categoryViews.size();i++){
            categoryViews.get(i).setTextColor(getResources().getColor(R.color.text_color_black_100));
        }
        if(serializeState==-1){
            mSerializeTotal.setTextColor(selectedColor);
        }else if(serializeState==0){
            mSerializing.setTextColor(selectedColor);
        }else{
            mFinished.setTextColor(selectedColor);
        }
        if(chargeState==-1){
            mChargeTotal.setTextColor(selectedColor);
        }else if(chargeState==0){
            mCharge.setTextColor(selectedColor);
        }else{
            mFree.setTextColor(selectedColor);
        }
        if(sortState==0){
            mTotalSort.setTextColor(selectedColor);
        }else{
            mHighSale.setTextColor(selectedColor);
        }
        if(selectedCategoryId!=0){
            // Category i is drawn by label i+1, hence the i+1 bound. An id that matches no
            // category leaves every category label black, 全部 included.
            for(int i=0;categoryParams!=null&&i<categoryParams.size()&&i+1<categoryViews.size();i++){
                if(selectedCategoryId==categoryParams.get(i).getId()){
                    categoryViews.get(i+1).setTextColor(selectedColor);
                    break;
                }
            }
        }else{
            if(totalCategoryView!=null){
                totalCategoryView.setTextColor(selectedColor);
            }
        }
    }

    /**
     * Shared by every filter label. The state changes first, then the colours, then the callback
     * is queued, so the callback sees the updated getParams and getFilterString.
     */
    private OnClickListener filterClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
                StatsUtils.useCategoryFilter();
            // Every view using this listener carries a String tag, set by bindFilterView before
            // the listener is attached.
            if(v.getTag().equals("serializeTotal")){
                serializeState=-1;
            }else if(v.getTag().equals("serializing")){
                serializeState=0;
            }else if(v.getTag().equals("finished")){
                serializeState=1;
            }else if(v.getTag().equals("chargeTotal")){
                chargeState=-1;
            }else if(v.getTag().equals("charge")){
                chargeState=0;
            }else if(v.getTag().equals("free")){
                chargeState=1;
            }else if(v.getTag().equals("totalSort")){
                sortState=0;
            }else if(v.getTag().equals("highSale")){
                sortState=1;
            }else if(v.getTag().equals("categoryTotal")){
                selectedCategoryId=0;
            }else{
                // Category tags fall through to here. A tag that matches no index leaves the
                // selection unchanged, but the labels are still recoloured and the callback is
                // still posted.
                for(int i=0;categoryParams!=null&&i<categoryParams.size()&&i<categoryViews.size();i++){
                    if(v.getTag().equals("categorys"+i)){
                        selectedCategoryId=categoryParams.get(i).getId();
                        selectedCategoryIndex=i;
                        break;
                    }
                }
            }
            setTextColor();
            // post queues changeCallback on the handler's looper, so it runs after this click
            // returns rather than inside it.
            handler.post(changeCallback);
        }
    };

}
