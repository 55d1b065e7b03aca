/*
 * Serves two modes, chosen by the boolean "folder" extra. start sets that extra and hosts a
 * FolderFragment for the named folder, with this screen's title bar hidden. startForResult leaves
 * it unset and lists folder names to choose from. In picker mode the names are read from the
 * current user's shelf records on an IO thread and shown in a plain ListView added to the
 * container. A tap returns the chosen name and closes the screen.
 */
package com.lanrera.zxbook.book.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.book.shelf.FolderFragment;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One shelf folder's books under the folder fragment's own title bar (start), or under this
 * screen's title bar the list of the shelf's folders to pick one from (startForResult answers
 * 201 with the pick in "folder_name").
 */
public class EmptyActivity extends SwipeBackActivity {
    public static final int RESULT_FOLDER_PICKED = 201;

    public static void start(Context context, String folderName) {
        context.startActivity(new Intent(context, EmptyActivity.class).putExtra("title", folderName).putExtra("folder", true));
    }

    /**
     * The result goes to the fragment's onActivityResult, and activity serves only as the Intent's
     * context. Backing out without a tap leaves Android's default cancelled result.
     */
    public static void startForResult(Activity activity, Fragment fragment, String title, int requestCode) {
        fragment.startActivityForResult(new Intent(activity, EmptyActivity.class).putExtra("title", title), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_commontitle;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CommonTitleView titleView = findViewById(R.id.title_view);
        // a folder's fragment brings its own title bar (with 编辑)
        titleView.setVisibility(getIntent().getBooleanExtra("folder", false) ? android.view.View.GONE : android.view.View.VISIBLE);
        titleView.setTitle(getIntent().getStringExtra("title"));
        titleView.setBackListener(v -> finish());
    }

    @Override
    public void initData() {
        if (getIntent().getBooleanExtra("folder", false)) {
            Bundle args = new Bundle();
            args.putString("title", getIntent().getStringExtra("title"));
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, BaseFragment.newInstance(args, FolderFragment.class)).commitAllowingStateLoss();
            return;
        }
        ListView list = new ListView(this);
        ((android.view.ViewGroup) findViewById(R.id.container)).addView(list);
        addDisposable(Observable.fromCallable(() -> {
            // A LinkedHashSet keeps each name once, in the order the records first use it. Records
            // with no folder name are left out, so an empty shelf gives an empty list.
            Set<String> names = new LinkedHashSet<>();
            for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId())) {
                if (!TextUtils.isEmpty(record.folderName)) {
                    names.add(record.folderName);
                }
            }
            return new ArrayList<>(names);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(names -> {
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            // names is the same list the adapter shows, so position indexes it directly.
            list.setOnItemClickListener((parent, view, position, id) -> {
                // 201 is this screen's own result code, distinct from RESULT_OK, so callers must
                // check for it.
                setResult(RESULT_FOLDER_PICKED, new Intent().putExtra("folder_name", names.get(position)));
                finish();
            });
        }));
    }
}
