/*
 * Forwards the list's load-more callback to MediaListFragment.loadMore, which fetches the next
 * page when more items remain.
 */
package com.welvozo.nas;

import com.welvozo.util.RefreshCallback;

class VideoLoadMoreListener
  implements RefreshCallback
{
  final MediaListFragment fragment;
  
  VideoLoadMoreListener(MediaListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void execute()
  {
    this.fragment.loadMore();
  }
}
