/*
 * A ViewPager subclass that adds no behaviour of its own. Its two constructors pass straight
 * through, so it can be created in code or inflated from layout XML.
 */
package com.renvanex.nrtm.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of dialog_image_enlarge.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
