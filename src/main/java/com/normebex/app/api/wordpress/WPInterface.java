/*
 * Declares the WordPress REST v2 post queries as Retrofit calls. The paths have no leading slash,
 * so they resolve under the client's site address, subfolder included. Every query adds _embed,
 * and list calls map the returned JSON array to List<Post>. Paging is by page number and per_page.
 * The related-post variants differ only in whether they also send tags and categories_exclude.
 */
package com.normebex.app.api.wordpress;

import com.normebex.app.api.wordpress.model.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The WordPress REST v2 calls the app makes, relative to a site's address. */
public interface WPInterface {
    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getPostsByCategories(@Query("categories") String categories,
                                          @Query("categories_exclude") String exclude,
                                          @Query("orderby") String orderBy, @Query("page") int page,
                                          @Query("per_page") int perPage);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> searchPost(@Query("search") String search, @Query("orderby") String orderBy,
                                @Query("categories") String include, @Query("page") int page,
                                @Query("per_page") int perPage);

    /**
     * per_page caps how many of the given ids come back in this single page.
     */
    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getPostsByIds(@Query("include") String ids, @Query("per_page") int perPage);

    /**
     * exclude takes the current post's id, so that post is not listed among its own related posts.
     */
    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getRelatedWpPosts(@Query("exclude") String postId, @Query("categories") String categories,
                                       @Query("orderby") String orderBy, @Query("page") int page,
                                       @Query("per_page") int perPage);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getRelatedWpPostsByTags(@Query("tags") String tags, @Query("exclude") String postId,
                                             @Query("categories") String categories, @Query("orderby") String orderBy,
                                             @Query("page") int page, @Query("per_page") int perPage);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getRelatedWpPostsCategoryExclude(@Query("exclude") String postId,
                                                      @Query("categories") String categories,
                                                      @Query("categories_exclude") String catExclude,
                                                      @Query("orderby") String orderBy, @Query("page") int page,
                                                      @Query("per_page") int perPage);

    @GET("wp-json/wp/v2/posts?_embed")
    Call<List<Post>> getRelatedWpPostsByTagsAndCategoryExclude(@Query("tags") String tags,
                                                               @Query("exclude") String postId,
                                                               @Query("categories") String categories,
                                                               @Query("categories_exclude") String catExclude,
                                                               @Query("orderby") String orderBy,
                                                               @Query("page") int page,
                                                               @Query("per_page") int perPage);

    /**
     * A single post, so the answer is mapped as one object rather than a list.
     */
    @GET("wp-json/wp/v2/posts/{id}?_embed")
    Call<Post> getPostById(@Path("id") String id);
}
