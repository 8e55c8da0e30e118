/*
 * Subclasses o so that its fluent methods hand back GlideRequests2 and GlideRequestBuilder instead
 * of the inherited return types. The constructor passes all four arguments straight to super. t
 * builds a GlideRequestBuilder bound to this instance, while the other builder methods call the
 * inherited version and cast its result. V makes the options it forwards a GlideRequestOptions
 * whenever the argument is not one already.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b.b.h0;
import b.b.i0;
import b.b.j_2;
import b.b.l0;
import b.b.q;

import f.b.a.o;
import f.b.a.v.h_2;
import f.b.a.v.m_2;

import java.io.File;
import java.net.URL;

public class GlideRequests2 extends o {

    public GlideRequests2(
            @h0 f.b.a.f_2 glide,
            @h0 h_2 lifecycle,
            @h0 m_2 requestManagerTreeNode,
            @h0 Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public void V(@h0 f.b.a.y.h_2 toSet) {
        // A GlideRequestOptions is passed through as is; any other h_2 is handed to a(...) on a
        // fresh GlideRequestOptions, and that result is what super receives.
        if (toSet instanceof GlideRequestOptions) {
            super.V(toSet);
        } else {
            super.V(new GlideRequestOptions().a(toSet));
        }
    }

    @h0
    @Override
    public GlideRequests2 r(f.b.a.y.g_2<Object> listener) {
        // Narrowing the return keeps chained calls typed as GlideRequests2; the cast throws
        // ClassCastException if the inherited method returns any other object.
        return (GlideRequests2) super.r(listener);
    }

    @h0
    @Override
    public synchronized GlideRequests2 s(@h0 f.b.a.y.h_2 options) {
        return (GlideRequests2) super.s(options);
    }

    @h0
    @j_2
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> t(@h0 Class<ResourceType> resourceClass) {
        // Creates the builder here instead of calling super, binding it to this instance as its
        // request manager together with the inherited fields d and e and the requested resource
        // class.
        return new GlideRequestBuilder<>(d, /*requestManager=*/ this, resourceClass, e);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Bitmap> u() {
        // Like each builder override below, this only narrows the type: the cast throws
        // ClassCastException if the inherited method returns a builder that is not a
        // GlideRequestBuilder.
        return (GlideRequestBuilder<Bitmap>) super.u();
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> v() {
        return (GlideRequestBuilder<Drawable>) super.v();
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<File> w() {
        return (GlideRequestBuilder<File>) super.w();
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<f.b.a.u.q.g.c_2> x() {
        return (GlideRequestBuilder<f.b.a.u.q.g.c_2>) super.x();
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<File> A(@i0 Object model) {
        // Unlike B, this takes a model along with fixing the result type to File.
        return (GlideRequestBuilder<File>) super.A(model);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<File> B() {
        return (GlideRequestBuilder<File>) super.B();
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> h(@i0 Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.h(bitmap);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> g(@i0 Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.g(drawable);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> d(@i0 Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.d(uri);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> f(@i0 File file) {
        return (GlideRequestBuilder<Drawable>) super.f(file);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> l(@i0 @l0 @q Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.l(resourceId);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> k(@i0 Object model) {
        return (GlideRequestBuilder<Drawable>) super.k(model);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> q(@i0 String string) {
        return (GlideRequestBuilder<Drawable>) super.q(string);
    }

    @Deprecated
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> c(@i0 URL url) {
        return (GlideRequestBuilder<Drawable>) super.c(url);
    }

    @h0
    @j_2
    @Override
    public GlideRequestBuilder<Drawable> e(@i0 byte[] model) {
        return (GlideRequestBuilder<Drawable>) super.e(model);
    }

    @h0
    @Override
    public synchronized GlideRequests2 U(@h0 f.b.a.y.h_2 options) {
        // Synchronized like s, so calls on one instance through either method run one at a time.
        return (GlideRequests2) super.U(options);
    }

}
