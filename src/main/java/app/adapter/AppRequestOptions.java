/*
 * A request options subclass used by AppRequestManager, which converts any other options object
 * into this type before storing it. Every override forwards its arguments to the base options
 * class and casts the returned object. A chain such as new AppRequestOptions().a(other).b()
 * therefore stays typed as AppRequestOptions. The class is final, so no further subclass can sit
 * behind these casts.
 */
package app.adapter;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;

// Request options whose chained calls keep returning this type
public final class AppRequestOptions extends b2.g_2 {

    @Override
    public <Y> AppRequestOptions b0(j1.g_2<Y> option, Y value) {
        return (AppRequestOptions) super.b0(option, value);
    }

    @Override
    public AppRequestOptions c0(j1.f_2 key) {
        return (AppRequestOptions) super.c0(key);
    }

    @Override
    public AppRequestOptions d0(float sizeMultiplier) {
        return (AppRequestOptions) super.d0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions e0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.e0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions f0(j1.l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.f0(transformation);
    }

    @Override
    public AppRequestOptions j0(boolean isTransitionEnabled) {
        return (AppRequestOptions) super.j0(isTransitionEnabled);
    }

    /**
     * AppRequestManager.x relies on this override. It merges a foreign options object into a new
     * instance and expects an AppRequestOptions back. The cast here throws ClassCastException if
     * the base call returns anything else.
     */
    @Override
    public AppRequestOptions a(b2.a_2<?> requestOptions) {
        return (AppRequestOptions) super.a(requestOptions);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * Returns the subclass type so a copied options object can keep being chained through the
     * overrides in this class.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions j(Class<?> clazz) {
        return (AppRequestOptions) super.j(clazz);
    }

    @Override
    public AppRequestOptions k(l1.j_2 diskCacheStrategy) {
        return (AppRequestOptions) super.k(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions l(s1.m_2 strategy) {
        return (AppRequestOptions) super.l(strategy);
    }

    @Override
    public AppRequestOptions P() {
        return (AppRequestOptions) super.P();
    }

    @Override
    public AppRequestOptions Q() {
        return (AppRequestOptions) super.Q();
    }

    @Override
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions V(int width, int height) {
        return (AppRequestOptions) super.V(width, height);
    }

    @Override
    public AppRequestOptions W(int size) {
        return (AppRequestOptions) super.W(size);
    }

    @Override
    public AppRequestOptions X(Priority priority) {
        return (AppRequestOptions) super.X(priority);
    }
}
