/*
 * Stand-in for Banner's OnBannerListener (com.youth.banner), which is not served here; told which
 * slide was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position: 0-based index into the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
