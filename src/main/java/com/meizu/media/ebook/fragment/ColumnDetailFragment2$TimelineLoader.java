package com.meizu.media.ebook.fragment;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.common.PaginateAsyncHttpLoader;
import com.meizu.media.ebook.common.enums.HttpMethod;
import com.meizu.media.ebook.model.ServerApi$ColumnTimeline;
import com.meizu.media.ebook.model.ServerApi$ColumnTimeline$Post;
import com.meizu.media.ebook.model.ServerApi$ColumnTimeline$Value;
import com.meizu.media.ebook.model.ServerApi$HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged loader for a column's posts; each page continues after the last post already loaded.
 */
class ColumnDetailFragment2$TimelineLoader extends PaginateAsyncHttpLoader
{
  private long columnId;

  public ColumnDetailFragment2$TimelineLoader(Context context, AsyncHttpClient client, HttpMethod method, int pageSize, long columnId)
  {
    super(context, client, method, pageSize);
    this.columnId = columnId;
  }

  public int extractCount(ServerApi$HttpResult<ServerApi$ColumnTimeline$Value> result)
  {
    // count is the size of this page; 0 when any part of the response is missing.
    return result != null && result.value != null && result.value.booklists != null ? result.value.booklists.size() : 0;
  }

  public List<ServerApi$ColumnTimeline$Post> extractPosts(ServerApi$HttpResult<ServerApi$ColumnTimeline$Value> result)
  {
    return result != null && result.value != null ? result.value.booklists : null;
  }

  public int extractTotal(ServerApi$HttpResult<ServerApi$ColumnTimeline$Value> result)
  {
    // -1 when the response has no value.
    return result != null && result.value != null ? result.value.total : -1;
  }

  @Override
  public Object convertResponseToTarget(Object response)
  {
    return extractPosts((ServerApi$HttpResult) response);
  }

  @Override
  public int getCount(Object response)
  {
    return extractCount((ServerApi$HttpResult) response);
  }

  @Override
  public void getPaginateParams(RequestParams params, int page, int pageSize)
  {
    params.put("count", String.valueOf(pageSize));
    // Cursor paging: max_id is the msgid of the last loaded post, so the first page sends none.
    // The page number itself is never sent.
    List<ServerApi$ColumnTimeline$Post> posts = (List) getResultData();
    if ((posts != null) && (posts.size() > 0))
      params.put("max_id", String.valueOf(posts.get(posts.size() - 1).msgid));
  }

  @Override
  public String getPaginateUrl(int page, int pageSize)
  {
    return ServerApi$ColumnTimeline.getUrl();
  }

  @Override
  public void getPlainParams(RequestParams params)
  {
    // The column id goes with every page.
    params.put("id", this.columnId);
  }

  @Override
  public int getTotal(Object response)
  {
    return extractTotal((ServerApi$HttpResult) response);
  }

  @SuppressWarnings("unchecked") 
  public List<ServerApi$ColumnTimeline$Post> mergePosts(List<ServerApi$ColumnTimeline$Post> posts, List<ServerApi$ColumnTimeline$Post> newPosts)
  {
    // Appends the new page after the old posts in a new list; for example, 20 loaded plus a page
    // of 20 gives 40. Null old data returns the new page, and a null page returns the old posts
    // unchanged.
    if (posts != null)
    {
      if (newPosts == null)
      {
        newPosts = posts;
      }
      else
      {
        List<ServerApi$ColumnTimeline$Post> merged = new ArrayList<>(posts.size() + newPosts.size());
        merged.addAll(posts);
        merged.addAll(newPosts);
        newPosts = merged;
      }
    }
    return newPosts;
  }

  @Override
  public Object mergeData(Object oldData, Object newData)
  {
    return mergePosts((List) oldData, (List) newData);
  }
}
