/*
 * Callback interface that receives a scroll view along with its new and previous x and y
 * positions.
 */
package com.melsarix.freeapps.kahani.util;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);

}
