// Stand-in for the SwipeListView library's listener (47 Degrees), which no registry serves: told
// when a row has slid open.
package com.fortysevendeg.swipelistview;

public interface SwipeListViewListener {
    void onOpened(int position, boolean toRight);
}
