/*
 * Captures the generic List<Post> type so Gson can parse WordPress search results.
 */
package com.normebex.app.service.modules.mub;

import com.normebex.app.api.wordpress.model.Post;

import java.util.List;

import com.google.gson.reflect.TypeToken;

class PostListTypeToken extends TypeToken<List<Post>>
{
}
