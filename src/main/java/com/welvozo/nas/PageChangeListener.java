/*
 * Keeps the app's current page type and title in step with the ViewPager. Only page selection is
 * handled; the scroll callbacks do nothing.
 */
package com.welvozo.nas;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BrowserMainFragment host;

    PageChangeListener(BrowserMainFragment fragment) {
        host = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0 to 3 map to Music, Photo, Video and FileBrowser with their matching page
        // types. Any other position leaves the current page and title unchanged.
        if (position == 0) {
            host.app.setCurrentPage(PageType.Downloaded_MusicFragment);
            host.app.setPageTitle("Music");
        } else if (position == 1) {
            host.app.setCurrentPage(PageType.Downloaded_PhotoFragment);
            host.app.setPageTitle("Photo");
        } else if (position == 2) {
            host.app.setCurrentPage(PageType.Downloaded_VideoFragment);
            host.app.setPageTitle("Video");
        } else if (position == 3) {
            host.app.setCurrentPage(PageType.Downloaded_FileBrowserFragment);
            host.app.setPageTitle("FileBrowser");
        }
    }
}
