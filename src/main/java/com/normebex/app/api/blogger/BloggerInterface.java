/*
 * Declares the Retrofit requests against the Blogger posts endpoints, relative to the client's
 * versioned base address. Listing and search each come in two overloads. The one without pageToken
 * fetches the first page, and the one with it fetches later pages using the previous BloggerPost's
 * nextPageToken. Every call sends the API key as the key query parameter.
 */
package com.normebex.app.api.blogger;

import com.normebex.app.api.blogger.model.BloggerPost;
import com.normebex.app.api.blogger.model.Item;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The Blogger API v3 calls the app makes. */
public interface BloggerInterface {
    @GET("blogs/{blogId}/posts?fetchImages=true")
    Call<BloggerPost> getPostsByCategories(@Path("blogId") String blogId, @Query("labels") String labels,
                                           @Query("orderBy") String orderBy, @Query("maxResults") int maxResults,
                                           @Query("key") String key);

    @GET("blogs/{blogId}/posts?fetchImages=true")
    Call<BloggerPost> getPostsByCategories(@Path("blogId") String blogId, @Query("labels") String labels,
                                           @Query("orderBy") String orderBy, @Query("pageToken") String pageToken,
                                           @Query("maxResults") int maxResults, @Query("key") String key);

    /**
     * Search asks for bodies instead of images, so its items come back with content.
     */
    @GET("blogs/{blogId}/posts/search?fetchBodies=true")
    Call<BloggerPost> searchPost(@Path("blogId") String blogId, @Query("q") String query,
                                 @Query("labels") String labels, @Query("orderBy") String orderBy,
                                 @Query("maxResults") int maxResults, @Query("key") String key);

    @GET("blogs/{blogId}/posts/search?fetchBodies=true")
    Call<BloggerPost> searchPost(@Path("blogId") String blogId, @Query("q") String query,
                                 @Query("labels") String labels, @Query("orderBy") String orderBy,
                                 @Query("pageToken") String pageToken, @Query("maxResults") int maxResults,
                                 @Query("key") String key);

    @GET("blogs/{blogId}/posts/{postId}?fetchImages=true")
    Call<Item> getPostById(@Path("blogId") String blogId, @Path("postId") String postId, @Query("key") String key);

    /**
     * path is the post's path on the blog, sent as a query value rather than as a path segment.
     */
    @GET("blogs/{blogId}/posts/bypath?fetchBodies=true")
    Call<Item> getPostByPath(@Path("blogId") String blogId, @Query("path") String path, @Query("key") String key);
}
