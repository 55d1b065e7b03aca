/*
 * Lets the reader send an appeal about one book, given as a parcelable extra, to the server, with
 * a name, a phone number and up to 2500 characters of detail. Edits to the three text fields run a
 * shared watcher that clears errors, updates the character counter and enables the submit button.
 * Focus, layout and keyboard events all feed computeScrollPosition so the focused field stays in
 * view, and focusedView carries the field to refocus across pause and resume. Submitting validates
 * the fields, checks the last network type seen by the sticky listener, and posts the form off the
 * main thread in a SubmitTask.
 */
package com.meizu.media.ebook.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meizu.common.widget.CompleteToast;
import com.meizu.flyme.palette.PrimaryColor;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.GsonHttpResponseHandler;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.KeyboardUtil;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.ScreenUtils;
import com.meizu.media.ebook.widget.ShapedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;

import javax.inject.Inject;

public class AppealActivity extends AppCompatActivity{
    
    public static final String ARGUMENT_BOOK = "book";

    /**
     * Filled by InjectUtils.injects in onCreate; both are used only by sendAppeal on the
     * background thread.
     */
    @Inject HttpClientManager httpClientManager;
    @Inject AuthorityManager authorityManager;
    
    /**
     * Read from the intent in onCreate; supplies the cover, the title and the book_id sent with
     * the appeal.
     */
    private ServerApi.BookDetail.Value book;
    private MainThreadStickyEventListener<NetworkEvent> networkListener;
    /**
     * Stays null until the first NetworkEvent arrives, and isNetworkAvailable treats null as
     * available.
     */
    private NetworkManager.NetworkType networkType;

    private NestedScrollView scrollView;
    private LinearLayout inputLayout;
    private View headerBackground;
    private RelativeLayout layout;
    private RelativeLayout footerLayout;
    private ShapedImageView bookIconView;
    private TextView bookNameView;
    private View submitView;
    private TextInputLayout userNameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout contentLayout;
    private ActionBar actionBar;
    private TextView contentCounter;
    private AlertDialog errorDialog;

    /**
     * One watcher is attached to all three fields, so typing in any of them clears every field's
     * error and re-evaluates the whole form.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            userNameLayout.setError(null);
            phoneLayout.setError(null);
            contentLayout.setError(null);
            userNameLayout.setErrorEnabled(false);
            phoneLayout.setErrorEnabled(false);
            contentLayout.setErrorEnabled(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter always tracks the content field, whichever field changed; for example
            // 2200 characters shows 300 in grey, 2495 shows 5 in red, and under 2100 the counter
            // is hidden but still updated.
            int length = contentLayout.getEditText().getText().length();
            contentCounter.setText(String.valueOf(2500-length));
            int contentCounterVisibility = contentCounter.getVisibility();
            if(length >= 2490){
                contentCounter.setTextColor(getResources().getColor(R.color.has_sign_days_red));
                contentCounter.setVisibility(View.VISIBLE);
            }else if(length >= 2100){
                contentCounter.setTextColor(getResources().getColor(R.color.text_color_black_40));
                contentCounter.setVisibility(View.VISIBLE);
            }else{
                contentCounter.setVisibility(View.INVISIBLE);
            }
            // Uses the silent validation mode, which sets no error text and does not apply the
            // 11-character phone rule.
            if(validateInput(false)){
                submitView.setEnabled(true);
            }else{
                submitView.setEnabled(false);
            }
        }
    };
    /**
     * Set by the keyboard callbacks and only read for logging.
     */
    volatile boolean keyboardShowing = false;
    /**
     * Holds the field to scroll to or refocus: a TextInputLayout after a validation error, or the
     * focused EditText saved in onPause, which onResume then clears.
     */
    View focusedView = null;
    /**
     * Kept so submitAppeal can refuse a second submission and onDestroy can cancel a pending one.
     */
    private SubmitTask submitTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);

        setupActionBar();

        // The book must be read before initViews, which shows its cover and name.
        book = getIntent().getParcelableExtra(ARGUMENT_BOOK);
        LogUtils.d(book.toString());

        // Injection must finish before any SubmitTask runs, because sendAppeal uses both injected
        // managers.
        InjectUtils.injects(this, this);

        initViews();
        // Listeners come after initViews because they attach to views that initViews looks up.
        initListeners();
    }

    @Override
    protected void onDestroy() {
        if(submitTask != null){
            // Passing true interrupts the background thread if sendAppeal is blocked in its
            // request.
            submitTask.cancel(true);
        }
        // Without this, the listener started in initListeners would keep receiving events after
        // the activity is gone.
        networkListener.stopListening();
        super.onDestroy();
    }

    /**
     * Picks one color from the cover bitmap so the action bar and the header match the book.
     */
    private int extractColor(Bitmap bitmap){
        return new PrimaryColor().generate(bitmap);
    }

    /**
     * Runs before initViews, so actionBar is already set when the cover-load callback colors it.
     */
    public void setupActionBar() {
        actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setActionBarFitStatusBar(true);
        }
    }

    private void initViews(){
        errorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.appeal_error_server_error)
                .setPositiveButton(R.string.okay, null)
                .setCancelable(false)
                .create();
        scrollView = (NestedScrollView)findViewById(R.id.appeal_scroll_view);
        headerBackground = findViewById(R.id.appeal_header_bg);
        layout = (RelativeLayout)findViewById(R.id.appeal_layout);
        footerLayout = (RelativeLayout)findViewById(R.id.appeal_footer_layout);
        inputLayout = (LinearLayout)findViewById(R.id.appeal_input_layout);
        bookIconView = (ShapedImageView)findViewById(R.id.appeal_book_icon);
        bookNameView = (TextView)findViewById(R.id.appeal_book_name);
        userNameLayout = (TextInputLayout)findViewById(R.id.appeal_user_name);
        phoneLayout = (TextInputLayout)findViewById(R.id.appeal_user_phone);
        contentLayout = (TextInputLayout)findViewById(R.id.appeal_content);
        submitView = findViewById(R.id.appeal_submit);
        contentCounter = (TextView)findViewById(R.id.appeal_content_counter);
        if(book != null){
            // Once the cover loads, the color taken from it paints both the action bar and the
            // header background; if loading fails or is cancelled, their theme colors stay.
            ImageLoader.getInstance().displayImage(book.image, bookIconView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int color = extractColor(loadedImage);
                    actionBar.setBackgroundDrawable(new ColorDrawable(color));
                    headerBackground.setBackgroundColor(color);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            bookNameView.setText(book.name);
        }
    }

    /**
     * Posting the scroll to the view's queue lets any pending layout pass run first; height and
     * top are computed only for the log.
     */
    private void smoothScrollToY( final int scrollY, long delay){
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = scrollView.getChildAt(0).getHeight();
                int top = height - scrollView.getHeight();
                LogUtils.d("height = "+height);
                LogUtils.d("top = "+top);
                LogUtils.d("scrollTo : Y = "+scrollY);
                scrollView.smoothScrollTo(0, scrollY);
            }
        }, delay);
    }

    /**
     * Same as smoothScrollToY but jumps without animation; focus changes and keyboard events use
     * this one.
     */
    private void scrollToY( final int scrollY, long delay){
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = scrollView.getChildAt(0).getHeight();
                int top = height - scrollView.getHeight();
                LogUtils.d("height = " + height);
                LogUtils.d("top = "+top);
                LogUtils.d("scrollTo : Y = " + scrollY);
                scrollView.scrollTo(0, scrollY);
            }
        }, delay);
    }

    /**
     * Returns the target scrollY that puts the focused field, or focusedView if no field has
     * focus, just below the title bar with a 74dp margin. For example, a field offset of 900px, a
     * title height of 200px and 74dp at density 3 (222px) give 478. If focusedView is null and
     * nothing is focused, the offset is -1, so the result is negative.
     */
    private int computeScrollPosition(){
        int height = ScreenUtils.dp2Px(this, 74);
        int scrollY = scrollView.getScrollY();
        LogUtils.d("getHeight = " + scrollView.getHeight());
        LogUtils.d("getMeasuredHeight = " + scrollView.getMeasuredHeight());
        int scrollTo;
        // Fields are checked in the order content, user name, phone.
        if(contentLayout.getEditText().isFocused()){
            scrollTo = getOffsetInParent(contentLayout.getEditText(), scrollView);
        }else if(userNameLayout.getEditText().isFocused()){
            scrollTo = getOffsetInParent(userNameLayout.getEditText(), scrollView);
        }else if(phoneLayout.getEditText().isFocused()){
            scrollTo = getOffsetInParent(phoneLayout.getEditText(), scrollView);
        }else{
            scrollTo = getOffsetInParent(focusedView, scrollView);
        }
        LogUtils.d("TitleHeight = "+EBookUtils.getTitleHeight(this));
        scrollTo = scrollTo - EBookUtils.getTitleHeight(this)-height;
        return scrollTo;
    }

    /**
     * Also stores the result in focusedView, which is null when none of the three fields has
     * focus; onPause relies on this side effect.
     */
    private EditText findFocusedEditText(){
        EditText editText = null;
        if(contentLayout.getEditText().isFocused()){
            editText = contentLayout.getEditText();
        }else if(userNameLayout.getEditText().isFocused()){
            editText = userNameLayout.getEditText();
        }else if(phoneLayout.getEditText().isFocused()){
            editText = phoneLayout.getEditText();
        }
        focusedView = editText;
        return editText;
    }

    /**
     * Clearing focus on each layout clears it from the EditText inside that layout.
     */
    private void clearAllFocus(){
        contentLayout.clearFocus();
        userNameLayout.clearFocus();
        phoneLayout.clearFocus();
    }

    /**
     * Adds up the child's top and, for each ancestor below parent, that ancestor's top and top
     * padding. The result is the child's y position in the scroll view's content. Returns -1 for a
     * null child or one that is not a descendant of parent.
     */
    private int getOffsetInParent(View child, ViewGroup parent){
        if(child == null){
            return -1;
        }
        int offset = child.getTop();
        View tempParentView = child;
        boolean contained = false;
        while (true){
            tempParentView = (View) tempParentView.getParent();
            if(tempParentView == null){
                break;
            }
            if(tempParentView == parent){
                contained = true;
                break;
            }
            offset += tempParentView.getTop() + tempParentView.getPaddingTop();
        }
        if(!contained){
            LogUtils.e("The child view is not contained in parent.");
            return -1;
        }
        // For a focused field, the top of its focused rectangle is added so the target follows the
        // focused part of the field rather than only the field's top edge.
        if(child.isFocused()){
            Rect r = new Rect();
            child.getFocusedRect(r);
            offset += r.top;
        }
        return offset;
    }

    private void initListeners() {

        // Sticky delivery gives the last posted NetworkEvent as soon as listening starts, so
        // networkType is set without waiting for a change.
        networkListener = new MainThreadStickyEventListener<NetworkEvent>() {
            @Override
            public void onEventMainThread(NetworkEvent event) {
                setNetworkType(event.getNetworkType());
            }
        };
        networkListener.startListening();

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alert-mode validation runs first, so an invalid form shows its error even when
                // the network is down.
                if(validateInput(true)){
                    if(isNetworkAvailable()){
                        submitAppeal();
                    }else{
                        EBookUtils.showNetworkNotAvailable(AppealActivity.this);
                    }
                }
            }
        });

        // Runs on both gaining and losing focus; the target comes from whichever field is focused
        // at that moment.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final int scrollTo = computeScrollPosition();
                scrollToY(scrollTo, 0);
            }
        };
        userNameLayout.getEditText().addTextChangedListener(textWatcher);
        phoneLayout.getEditText().addTextChangedListener(textWatcher);
        contentLayout.getEditText().addTextChangedListener(textWatcher);
        userNameLayout.getEditText().setOnFocusChangeListener(focusListener);
        phoneLayout.getEditText().setOnFocusChangeListener(focusListener);
        contentLayout.getEditText().setOnFocusChangeListener(focusListener);
        // The input area's layout changes when error text appears or the content field grows, so
        // this scrolls again, with animation, to keep the focused field placed.
        inputLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtils.d("onLayoutChange , isKeyboardShowing = " + keyboardShowing);
                int scrollTo;
                scrollTo = computeScrollPosition();
                smoothScrollToY(scrollTo, 0);
            }
        });
        KeyboardUtil.addKeyboardCallback(getWindow(), new KeyboardUtil.KeyboardCallback() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                keyboardShowing = true;
                final int scrollTo = computeScrollPosition();
                scrollToY(scrollTo, 0);
            }

            @Override
            public void onKeyboardHide() {
                LogUtils.d("onKeyboardHide");
                keyboardShowing = false;
                // The position is computed before clearAllFocus, because once focus is cleared
                // computeScrollPosition no longer finds the field and falls back to focusedView.
                final int scrollTo = computeScrollPosition();
                clearAllFocus();
                scrollToY(scrollTo, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 100ms delay gives the window time to regain focus before the keyboard is shown on
        // the saved field; focusedView is cleared so this happens only once per resume.
        if(focusedView != null){
            focusedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(focusedView);
                    focusedView = null;
                    int scrollTo = computeScrollPosition();
                    scrollToY(scrollTo, 0);
                }
            }, 100);
        }else{
            KeyboardUtil.hideKeyboard(layout);
        }
    }

    @Override
    protected void onPause() {
        LogUtils.d("onPause");
        // Saves the focused field so onResume can bring back its keyboard.
        focusedView = findFocusedEditText();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The keyboard is hidden after finish so it does not stay over the screen being
                // returned to.
                KeyboardUtil.hideKeyboard(getWindow());
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void setNetworkType(NetworkManager.NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * NONE and UNKNOWN block submission; any other type, including null before the first event,
     * allows it.
     */
    private boolean isNetworkAvailable() {
        return networkType != NetworkManager.NetworkType.NONE && networkType != NetworkManager.NetworkType.UNKNOWN;
    }

    /**
     * Checks the name, then the content, then the phone, and stops at the first failure. Name and
     * content are trimmed, so a name of only spaces fails. With shouldAlertError set, focus is
     * cleared, and the failing field gets error text and is scrolled into view. The phone must
     * then have at least 11 characters. Without it, no error is shown and any non-empty phone
     * passes.
     */
    private boolean validateInput(boolean shouldAlertError){
        boolean validated = false;

        if(shouldAlertError){
            clearAllFocus();
        }

        Editable userName = userNameLayout.getEditText().getText();
        String userNameStr = userName.toString().trim();
        if(TextUtils.isEmpty(userNameStr)){
            if(shouldAlertError){
                userNameLayout.setError(getString(R.string.appeal_error_no_empty));
                // The layout, not its EditText, is stored because focus was just cleared, and
                // computeScrollPosition then falls back to focusedView.
                focusedView = userNameLayout;
                final int scrollTo = computeScrollPosition();
                smoothScrollToY(scrollTo, 0);
            }
        }else{
            Editable detail = contentLayout.getEditText().getText();
            String detailStr = detail.toString().trim();
            if(TextUtils.isEmpty(detailStr)){
                if(shouldAlertError){
                    contentLayout.setError(getString(R.string.appeal_error_no_empty));
                    focusedView = contentLayout;
                    final int scrollTo = computeScrollPosition();
                    smoothScrollToY(scrollTo, 0);
                }
            }else{
                if(shouldAlertError){
                    if(TextUtils.isEmpty(phoneLayout.getEditText().getText())){
                        phoneLayout.setError(getString(R.string.appeal_error_no_empty));
                        focusedView = phoneLayout;
                        final int scrollTo = computeScrollPosition();
                        smoothScrollToY(scrollTo, 0);
                    }else{
                        // Only the length is checked: 11 or more characters of any kind pass, and
                        // the text is not trimmed.
                        if(phoneLayout.getEditText().getText().length()<11){
                            phoneLayout.setError(getString(R.string.appeal_error_phone_illegal));
                            focusedView = phoneLayout;
                            final int scrollTo = computeScrollPosition();
                            smoothScrollToY(scrollTo, 0);
                        }else{
                            validated = true;
                        }
                    }
                }else{
                    // Silent mode still scrolls toward the phone field when it is empty.
                    if(TextUtils.isEmpty(phoneLayout.getEditText().getText())){
                        focusedView = phoneLayout;
                        final int scrollTo = computeScrollPosition();
                        smoothScrollToY(scrollTo, 0);
                    }else{
                        validated = true;
                    }
                }
            }
        }

        return validated;
    }

    private void submitAppeal(){
        // A new task starts only if there is none, or if the last one is neither running nor
        // succeeded. This lets the user retry after a server error but blocks duplicates and
        // resubmission after success.
        if (submitTask == null || !(submitTask.isRunning() || submitTask.isFinished())) {
            submitTask = new SubmitTask();
            submitTask.execute();
        }
    }

    /**
     * Runs the submission: the form is read on the main thread, posted in the background, and the
     * result is handled back on the main thread.
     */
    class SubmitTask extends AsyncTask<Void, Void, Integer>{

        private boolean running = false;
        private boolean finished = false;
        private String phone;
        private String name;
        private String detail;
        @Override
        protected void onPreExecute() {
            running = true;
            phone = phoneLayout.getEditText().getText().toString();
            name = userNameLayout.getEditText().getText().toString();
            detail = contentLayout.getEditText().getText().toString();
            KeyboardUtil.hideKeyboard(getWindow());
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return sendAppeal(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onSubmitResult(result);
        }

        protected  void onSubmitResult(Integer result){
            // If the activity is already finishing, the result is dropped and running stays true.
            if(isFinishing()){
                return;
            }
            running = false;
            // Only 1 means success. Every other value, including -1, -2 and -3 from sendAppeal,
            // shows the same server-error dialog, which is shown only once at a time.
            if(result == 1){
                CompleteToast.makeText(AppealActivity.this, R.string.appeal_submit_success, Toast.LENGTH_SHORT).show();
                finished = true;
                finish();
            }else{
                if(!errorDialog.isShowing()){
                    errorDialog.show();
                }
            }
        }

        // Returns the server result, -1 on request failure, -2 on an empty response, -3 when not signed in
        protected Integer sendAppeal(Void... params) {
            if (isFinishing()) {
                return -1;
            }
            if(authorityManager.isFlymeAuthenticated()){
                // The client is synchronous, so post returns only after the response handler has
                // finished; that is why isFailure and getData can be read directly afterwards.
                SyncHttpClient httpClient = httpClientManager.getUserSyncClient();
                GsonHttpResponseHandler<HttpResult<ServerApi.Appeal.Value>> responseHandler
                        = new GsonHttpResponseHandler<>(EBookUtils.getUnderscoreGson(), new TypeToken<HttpResult<ServerApi.Appeal.Value>>() {});
                RequestParams requestParams = new RequestParams();
                JsonObject object = new JsonObject();
                object.addProperty("appeal_phone", phone);
                object.addProperty("appeal_name", name);
                object.addProperty("appeal_detail", detail);
                object.addProperty("book_id", book.id);
                LogUtils.d(object.toString());
                // All four values go in one form parameter as a JSON string, and book.id comes
                // from the intent extra.
                requestParams.put("appealDetail", object.toString());
                httpClient.post(ServerApi.Appeal.getUrl(), requestParams, responseHandler);
                if (responseHandler.isFailure()) {
                    return -1;
                }
                HttpResult<ServerApi.Appeal.Value> result = responseHandler.getData();
                if (result != null) {
                    if (result.value != null) {
                        return Integer.valueOf(result.value.result);
                    }
                }
                return -2;
            }else{
                return -3;
            }
        }

        public boolean isRunning(){
            return running;
        }

        public boolean isFinished(){
            return finished;
        }
    }
}
