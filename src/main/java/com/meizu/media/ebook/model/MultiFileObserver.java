/*
 * Watches a directory tree for created, deleted and moved e-book files and posts each change as a
 * LocalFileEvent on the default EventBus. startWatching walks the tree on a background thread and
 * creates one SingleFileObserver per directory. Those child observers rebuild the full path and
 * forward it to the outer onEvent, which filters by file extension. The end of the walk and
 * stopWatching both synchronize on the outer object, so child observers start only if no stop was
 * requested, and the outer FileObserver itself is never started because startWatching is
 * overridden without calling super.
 */
package com.meizu.media.ebook.model;

import android.os.FileObserver;

import com.meizu.media.ebook.event.LocalFileEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * 监听sd卡 多级文件文件变化
 * 当一个目录发生变化时，invoke event(int event,String path)
 * path 为发生变化的目录或者文件
 * event对应为下面所示
 */
public class MultiFileObserver extends FileObserver {
    /**
     * Default mask for the one-argument constructor: creation, deletion and both halves of a move,
     * with no modification events.
     */
    public static int CHANGES_ONLY = CREATE | DELETE | DELETE_SELF |
            MOVED_FROM | MOVED_TO;


    /**
     * Extensions are compared exactly, so "Book.TXT" yields "TXT" and is not matched.
     */
    private static final List<String> SUPPORTED_EXTENSIONS = Arrays.asList("txt",
            "epub", "oeb", "fb2", "mobi", "rtf", "prc");



    private String rootPath;
    private int mask;
    private List<SingleFileObserver> singleFileObservers;
    /**
     * Volatile so the walking thread sees a stop request made from another thread and ends its
     * loop early.
     */
    private volatile boolean stopped = false;

    public MultiFileObserver(String path, int mask) {
        super(path, mask);
        rootPath = path;
        this.mask = mask;
    }

    public MultiFileObserver(String path) {
        this(path, CHANGES_ONLY);
    }

    @Override
    public void startWatching() {
        // A walk is started only while no observer list exists; the list is assigned at the start
        // of the background run.
        if (singleFileObservers == null) {
            new Thread(watchTask).start();

        }

    }

    @Override
    public synchronized void stopWatching() {
        // Setting the flag first makes a walk still in progress stop descending, and the
        // synchronized start block then skips its observers.
        stopped = true;
        if (singleFileObservers != null) {
            for (int i = 0; i < singleFileObservers.size(); i++) {
                singleFileObservers.get(i).stopWatching();
            }
            singleFileObservers.clear();
            singleFileObservers = null;
        }
    }

    /**
     * Splits on "/", and a leading slash yields an empty first segment, so
     * "/storage/emulated/0/Books" gives 5.
     */
    private  int countPathSegments(String path) {
        final String[] segments = path.split("/");
        return segments.length;
    }


    Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            // The shared list is published before the walk so stopWatching can reach it, but it is
            // filled only after the walk and only under the lock.
            final List<SingleFileObserver> observers = new ArrayList<SingleFileObserver>();
            singleFileObservers = observers;
            List<SingleFileObserver> found = new ArrayList<SingleFileObserver>();
            // Iterative depth-first walk with an explicit stack, in which every popped directory,
            // the root included, gets its own observer.
            Stack<String> stack = new Stack<>();
            stack.push(rootPath);
            while (!stack.isEmpty() && !stopped
                    ) {
                String parent = stack.pop();
                found.add(new SingleFileObserver(parent,
                        mask));
                File path = new File(parent);
                File[] files = path.listFiles();
                // listFiles returns null for unreadable paths or non-directories; such a directory
                // keeps its observer but is not descended into.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.isDirectory() && !file.getName().equals(
                            ".")
                            && !file.getName().equals("..")
                            ) {
                        // Depth limit: only subdirectories whose absolute path has fewer than 12
                        // segments are pushed, so a root of 5 segments is walked six levels
                        // further down.
                        if (countPathSegments(file
                                .getAbsolutePath()) < 12) {
                            stack.push(file.getPath());
                        }
                    }

                }
            }
            // Holding the same lock as stopWatching keeps a concurrent stop from clearing the list
            // while observers are being added and started.
            synchronized (MultiFileObserver.this) {
                if(!stopped){
                    for (int i = 0; i < found.size(); i++) {
                        observers.add(found.get(i));
                        found.get(i).startWatching();
                    }
                }
            }

        }
    };


    public void onEvent(int event, String path) {
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole path
        // is compared.
        String ext = path.substring(path.lastIndexOf(".") + 1);
        if (SUPPORTED_EXTENSIONS.contains(ext)) {
            // Only the five change types in CHANGES_ONLY are forwarded, and any other event value
            // is ignored.
            switch (event) {
                //sd卡上文件状态改变，通过EventBus发送通知
                case FileObserver.CREATE:
                    EventBus.getDefault().post(new LocalFileEvent(FileObserver.CREATE,path));
                    break;
                case FileObserver.DELETE:
                    EventBus.getDefault().post(new LocalFileEvent(FileObserver.DELETE,path));
                    break;
                case FileObserver.DELETE_SELF:
                    EventBus.getDefault().post(new LocalFileEvent(FileObserver.DELETE_SELF,path));

                    break;
                case FileObserver.MOVED_FROM:
                    EventBus.getDefault().post(new LocalFileEvent(FileObserver.MOVED_FROM,path));

                    break;
                case FileObserver.MOVED_TO:
                    EventBus.getDefault().post(new LocalFileEvent(FileObserver.MOVED_TO,path));

                    break;
            }
        }
    }

    /**
     * 添加监听文件夹
     */
    public void addFolder(String path) {
        // Adds one directory without walking its subdirectories, and it needs the list created by
        // a started walk and not yet cleared by stopWatching.
        SingleFileObserver sfo = new SingleFileObserver(path, mask);
        singleFileObservers.add(sfo);
        sfo.startWatching();


    }

    class SingleFileObserver extends FileObserver {
        String path;

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        public void onEvent(int event, String filename) {

            // FileObserver reports names relative to the watched directory, so the directory path
            // is put in front before filtering.
            String p = path + "/" + filename;
            MultiFileObserver.this.onEvent(event, p);
        }
    }
}
