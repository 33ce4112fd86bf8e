/*
 * Shows one image Uri in a swipe pager inside a themed dialog, with a close control that is
 * visible at first and fades out. onCreate inflates the layout and finds the pager and close
 * views, then builds the adapter and starts the five-second timer that hides the close control.
 * Tapping the cross dismisses the dialog and detaches the adapter from the pager.
 */
package com.renvanex.nrtm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.adapter.ViewPagerAdapter;
import com.renvanex.nrtm.utility.HackyViewPager;

public class ImageEnlargeDialog extends Dialog
{
    private Context context;
    private HackyViewPager hackyViewPager;
    private Uri imageUrl;


    private ViewPagerAdapter viewPageAdapterObj;
    private ImageView imageCross;

    private LinearLayout ll_image_cross;

    /**
     * The theme goes to Dialog; imageUrl is kept only until onCreate hands it to the pager
     * adapter.
     */
    public ImageEnlargeDialog(Context context, int themeResId, Uri imageUrl)
    {
        super(context, themeResId);
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_enlarge);
        hackyViewPager = (HackyViewPager) findViewById(R.id.image_enlarge);
        imageCross = (ImageView) findViewById(R.id.image_cross);
        ll_image_cross = (LinearLayout) findViewById(R.id.ll_image_cross);

        setViewPager();
        show_hideImageCross();
    }




    private void setViewPager()
    {
        // The adapter gets this dialog as its context plus the single Uri, so the pager holds
        // exactly that image.
        viewPageAdapterObj = new ViewPagerAdapter(ImageEnlargeDialog.this, imageUrl);
        hackyViewPager.setAdapter(viewPageAdapterObj);
        viewPageAdapterObj.notifyDataSetChanged();

        imageCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ImageEnlargeDialog.this.dismiss();
                // Runs after dismiss so the pager stops referencing the adapter once the dialog is
                // gone.
                hackyViewPager.setAdapter(null);
                viewPageAdapterObj = null;
            }
        });
    }
    public void show_hideImageCross()
    {
        ll_image_cross.setVisibility(View.VISIBLE);
        // The Handler binds to the looper of the calling thread, the main thread when called from
        // onCreate. After 5000 ms the wrapper becomes INVISIBLE, which keeps its layout space,
        // unlike GONE. Each call re-shows the control, but timers posted earlier still fire on
        // their own schedule.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ll_image_cross != null)
                    ll_image_cross.setVisibility(View.INVISIBLE);
            }
        }, 5000);
    }
}
