/*
 * Subclasses a Glide request builder so that every chained call returns AppRequestBuilder instead
 * of the base type, and callers can keep chaining without casts. Each method passes its arguments
 * unchanged to the superclass and casts whatever comes back. AppRequestManager creates these
 * builders in its as method, so loads started through that manager get this type. The casts are
 * unchecked at compile time, so each one succeeds at run time only when the superclass returns an
 * AppRequestBuilder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so instances come from code in this package such as AppRequestManager.as.
     * The arguments go to the base constructor untouched.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k0(b2.f_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.k0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(b2.a_2<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * C0 and D0 add no behaviour of their own. They expose super.c and super.e under new names and
     * cast the result. They do not override c or e, so calling c or e directly still yields the
     * base return type.
     */
    public AppRequestBuilder<TranscodeType> C0() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    public AppRequestBuilder<TranscodeType> D0() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    /**
     * As with every override here, a result that is not an AppRequestBuilder makes the cast throw
     * ClassCastException instead of returning a wrongly typed object.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> j(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.j(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(l1.j_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.k(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l(s1.m_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.l(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> x0(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.x0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> P() {
        return (AppRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Q() {
        return (AppRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public AppRequestBuilder<TranscodeType> R() {
        return (AppRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public AppRequestBuilder<TranscodeType> S() {
        return (AppRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.V(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> W(int size) {
        return (AppRequestBuilder<TranscodeType>) super.W(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> X(Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.X(priority);
    }

    /**
     * The type parameter Y ties the option to its value, so the compiler rejects a value whose
     * type does not match the option. The call is then forwarded unchanged.
     */
    @Override
    public <Y> AppRequestBuilder<TranscodeType> b0(j1.g_2<Y> option, Y y) {
        return (AppRequestBuilder<TranscodeType>) super.b0(option, y);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c0(j1.f_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.c0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.d0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.e0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(j1.l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.f0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j0(boolean isTransitionEnabled) {
        return (AppRequestBuilder<TranscodeType>) super.j0(isTransitionEnabled);
    }
}
