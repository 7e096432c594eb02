// Stand-in for the SlidingMenu library's fragment activity: the layout given to setContentView
// becomes the above (content) view and the one given to setBehindContentView the menu.
package com.dalong.sidemenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalong.sidemenu.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    // The menu is attached on the first setContentView, so that a window feature can still be
    // requested after onCreate.
    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu);
        }
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
