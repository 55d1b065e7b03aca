/*
 * Scans two storage folders on an io thread and shows the file names in a plain list. A tap adds
 * that file to the current user's shelf on an io thread, and a toast on the main thread confirms
 * it. Both subscriptions go through addDisposable. The file list and the name list share indices,
 * which is how a tap finds its file.
 */
package com.lanrera.zxbook.local;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the TXT and EPUB files of the device's storage (its top folder and Download); a tap puts
 * the file on the shelf as a local book.
 */
public class LocalImportActivity extends SwipeBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_commontitle;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CommonTitleView titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.zx_local_import));
        titleView.setBackListener(v -> finish());
    }

    @Override
    public void initData() {
        // The list is created in code and added to the layout's container view.
        ListView list = new ListView(this);
        ((android.view.ViewGroup) findViewById(R.id.container)).addView(list);
        addDisposable(Observable.fromCallable(() -> {
            File root = Environment.getExternalStorageDirectory();
            List<File> books = new ArrayList<>();
            // Only the top level of each folder is read, not subfolders; the list holds
            // storage-root files first, then Download files.
            collect(root, books);
            collect(new File(root, Environment.DIRECTORY_DOWNLOADS), books);
            return books;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(books -> {
            List<String> names = new ArrayList<>();
            for (File book : books) {
                names.add(book.getName());
            }
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            // position indexes books directly, because names was filled from books in the same
            // order.
            list.setOnItemClickListener((parent, view, position, id) -> importBook(books.get(position)));
        }));
    }

    private static void collect(File folder, List<File> into) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder; the empty array then adds
        // nothing instead of throwing.
        for (File file : files == null ? new File[0] : files) {
            // Lower-casing makes "Book.TXT" and "x.EPUB" match too.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".txt") || name.endsWith(".epub"))) {
                into.add(file);
            }
        }
    }

    private void importBook(File file) {
        // Strips only the last extension: "a.b.txt" becomes "a.b", a name with no dot stays as it
        // is, and ".txt" becomes an empty name.
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        // The record carries book id 0 and the file's absolute path, and its name is the stripped
        // file name.
        BookShelfRecord record = new BookShelfRecord(0, name, file.getAbsolutePath(), null, 0, 0);
        addDisposable(Observable.fromCallable(() -> {
            // The user id is read when the io task runs, so the book goes to whoever is signed in
            // at that moment; the toast appears only after the add returns.
            BookShelfManager.getInstance().add(record, UserManager.getInstance().getUserId());
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> ToastUtil.showShort(getString(R.string.zx_local_import_done, name))));
    }
}
