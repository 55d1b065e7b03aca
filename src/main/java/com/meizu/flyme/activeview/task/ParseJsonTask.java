/*
 * Parses a JSON string into an instance of the given class off the UI thread, then hands the
 * parsed object, which may be null, to the listener on the UI thread.
 */
package com.meizu.flyme.activeview.task;

import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnJsonParserListener;
import com.meizu.flyme.activeview.utils.JsonParser;

public class ParseJsonTask<T> extends AsyncTask<Object, Integer, T>{
    private String mJsonStr;
    private Class<T> mClass;
    private OnJsonParserListener mListener;

    public ParseJsonTask(String jsonStr, Class<T> clazz, OnJsonParserListener listener) {
        mJsonStr = jsonStr;
        mClass = clazz;
        mListener = listener;
    }

    @Override
    protected T doInBackground(Object... args) {
        return JsonParser.parseJson(mJsonStr, mClass);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The listener reference is dropped on both paths, so the finished task no longer holds it; a
     * cancelled task never reports a result.
     */
    @Override
    protected void onPostExecute(T obj) {
        if (isCancelled()) {
            mListener = null;
        } else {
            if (mListener != null) {
                mListener.onParseResult(obj);
            }
            mListener = null;
        }
    }
}
