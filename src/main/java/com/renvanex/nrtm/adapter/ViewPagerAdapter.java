/*
 * Supplies the single page of ImageEnlargeDialog's pager: one full-size ImageView that Picasso
 * fills from the Uri the dialog passed in. Pages are created in instantiateItem and removed in
 * destroyItem, and isViewFromObject matches a page by the view itself.
 */
package com.renvanex.nrtm.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvanex.nrtm.R;
import com.renvanex.nrtm.dialogs.ImageEnlargeDialog;
import com.squareup.picasso.Picasso;

/**
 * Pages of ImageEnlargeDialog: the one picture it was opened with.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ImageEnlargeDialog dialog;
    private Uri imageUri;

    public ViewPagerAdapter(ImageEnlargeDialog dialog, Uri imageUri) {
        this.dialog = dialog;
        this.imageUri = imageUri;
    }

    @Override
    public int getCount() {
        // There is always exactly one page, so the pager never scrolls.
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(dialog.getContext());
        // Picasso loads the image off the main thread and shows image_placeholder until the
        // picture is ready.
        Picasso.with(dialog.getContext()).load(imageUri).placeholder(R.drawable.image_placeholder).into(imageView);
        // The view must be added to the container before it is returned; otherwise the pager has
        // nothing to display for the page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }
}
