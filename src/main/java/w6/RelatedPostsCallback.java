package w6;

import n5.PostItem;

import q3.f0_2;

/**
 * Neither hook acts. a() only casts its argument, so a non-PostItem argument throws.
 */
public final class RelatedPostsCallback extends f0_2.a_2 {
    @Override
    public final void b() {

    }

    @Override
    public final void a(Object obj) {
        PostItem postItem = (PostItem) obj;
    }
}
