/*
 * A Glide request manager that hands out AppRequestBuilder instances and makes sure any options it
 * stores are AppRequestOptions.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import y1.q_2;

public class AppRequestManager extends  RequestManager {

    /**
     * Any other options type is merged into a fresh AppRequestOptions through its a method before
     * it reaches the base class. What is passed on is therefore always an AppRequestOptions.
     */
    @Override
    protected void x(b2.g_2 options) {
        if (options instanceof AppRequestOptions) {
            super.x(options);
        } else {
            super.x(new AppRequestOptions().a(options));
        }
    }

    public AppRequestManager(Glide glider, y1.l_2 lifecycle, q_2 treeNode, Context context) {
        super(glider, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<ResourceType>(m, this, resourceClass, n);
    }

    @Override
    public AppRequestBuilder<Bitmap> m() {
        return (AppRequestBuilder<Bitmap>) super.m();
    }

    @Override
    public AppRequestBuilder<Drawable> n() {
        return (AppRequestBuilder<Drawable>) super.n();
    }

    /**
     * The cast holds only if the builder that super.s returns is an AppRequestBuilder.
     */
    public AppRequestBuilder<Drawable> loadAny(Object model) {
        return (AppRequestBuilder<Drawable>) super.s(model);
    }
}
