/*
 * Turns an incoming link into a bundle describing one blog post, or sends the user to the start
 * screen when that fails. The activity first lets Firebase Dynamic Links resolve the intent, then
 * handleIntent reads the raw VIEW data, strips the app's custom scheme prefixes and hands the URL
 * to a DeepLinkLoader. The loader classifies the host against the Blogger and WordPress base URLs
 * kept in PrefsStore and submits a LoadTask to a background pool. resolvePost does the blocking
 * work: it calls a REST API, or for unknown hosts it scrapes the page for ids and loads a JSON
 * feed into the database.
 */
package com.normebex.app.ui.activities;

import app.auth.ActivityHelper;
import app.auth.BundleConverter;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import repository.AppContainer;

import app.dispatch.LoadTask;

import app.feed.FeedCategory;
import app.feed.FeedItem;

import app.parser.FeedParser;

import app.ui.dialog.BaseUpdateActivity;

import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.api.blogger.BloggerRestClient;
import com.normebex.app.api.blogger.model.Item;
import com.normebex.app.api.wordpress.WPRestClient;
import com.normebex.app.api.wordpress.model.Post;
import com.normebex.app.db.AppDatabase;
import com.normebex.app.model.modules.mav.SubModuleMav;
import com.normebex.app.model.modules.mic.ModuleMic;
import com.normebex.app.model.modules.mub.ModuleMub;
import com.normebex.app.model.modules.muv.ModuleMuv;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.internal.connection.RealCall;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.Jsoup;

public class DeepLinkActivity extends BaseUpdateActivity {

   /**
    * Public so the loader can show it. findViewById returns null when the layout lacks the id, and
    * startLoading checks for that.
    */
   public ProgressBar progressBar;

   public static boolean isLoading = false;

   @Override
   public final Class<?> getHomeActivityClass() {
      return DeepLinkActivity.class;
   }

   /**
    * The success listener ignores the resolved dynamic link data, so handleIntent always works
    * from the original intent. Both listeners are tied to this activity, so they are dropped once
    * it stops.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_loading_center);
      progressBar = findViewById(R.id.progress);
      FirebaseDynamicLinks dynamicLinks;
      synchronized (FirebaseDynamicLinks.class) {
         dynamicLinks = FirebaseDynamicLinks.getInstance(FirebaseApp.getInstance());
      }
      dynamicLinks.getDynamicLink(getIntent()).addOnSuccessListener(this, pendingDynamicLinkData -> handleIntent())
            .addOnFailureListener(this, e -> openStartActivity(DeepLinkActivity.this));
   }

   public final void handleIntent() {
      String youtubeVideoUrlPart, blogVideoUrlPart;
      try {
         Intent intent = getIntent();
         Uri intentData;
         String dataUrl = "";

         if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW) && (intentData = intent.getData()) != null &&
               !TextUtils.isEmpty(intentData.toString())) {
            dataUrl = intentData.toString();
         }

         if (TextUtils.isEmpty(dataUrl)) {
            openStartActivity(DeepLinkActivity.this);

         } else {
            youtubeVideoUrlPart = getString(R.string.scheme_youtube) + "://";

            if (dataUrl.startsWith(youtubeVideoUrlPart)) {
               dataUrl = dataUrl.substring(youtubeVideoUrlPart.length());
            }

            blogVideoUrlPart = getString(R.string.scheme_my_app) + "://";

            if (dataUrl.startsWith(blogVideoUrlPart)) {
               dataUrl = dataUrl.substring(blogVideoUrlPart.length());
            }

            // The loader keeps only a weak reference to this activity. It returns right away after
            // queuing the background work.
            new DeepLinkLoader(DeepLinkActivity.this, dataUrl).startLoading();
         }

      } catch (Exception e) {
         openStartActivity(DeepLinkActivity.this);
      }
   }

   /**
    * Coming back to this activity after it was stopped does not retry the load; it always goes to
    * the start screen.
    */
   @Override
   public final void onRestart() {
      super.onRestart();
      openStartActivity(DeepLinkActivity.this);
   }

   /**
    * Resolves one link URL off the main thread. startLoading must run first, because it sets
    * isBlogger and isWordpress, which resolvePost reads.
    */
   public static final class DeepLinkLoader {

      /**
       * Weak, so queued network work does not keep a closed activity alive. Every method re-checks
       * that the activity still exists and is not finishing before using it.
       */
      public final WeakReference<DeepLinkActivity> activityRef;

      public final String url;

      /**
       * Set by startLoading from the host. resolvePost may also set it when a scraped page is
       * marked as a module page. If both flags are true, resolvePost takes the Blogger branch.
       */
      public boolean isBlogger;

      public boolean isWordpress;

      public DeepLinkLoader(DeepLinkActivity activity, String url) {
         super();
         this.activityRef = new WeakReference<>(activity);
         this.url = url;
      }

      public static String resolveBaseUrl(Context context, String scheme, String host) {
         String baseUrl;
         if (PrefsStore.getMavBlogUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMavBlogUrl(context);
         } else if (PrefsStore.getMicBlogUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMicBlogUrl(context);
         } else if (PrefsStore.getMubBlogUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMubBlogUrl(context);
         } else if (PrefsStore.getMuvBlogUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMuvBlogUrl(context);
         } else {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(scheme).authority(host);
            baseUrl = builder.build().toString();
            if (!baseUrl.endsWith("/")) {
               baseUrl = baseUrl.concat("/");
            }
         }
         return baseUrl;
      }

      /**
       * Returns null when the response failed, the feed held no items, or any step threw. Only the
       * first parsed item is used. It is stored under the default category unless an entry with
       * the same url already exists, and in that case the stored entry is reused.
       */
      public static Bundle loadFromFeed(Context context, Response response, AppContainer appContainer, boolean isBloggerFeed) {
         Bundle bundle = null;
         try {
            if (response.isSuccessful()) {
               ResponseBody body = response.body();
               try {
                  FeedCategory category = ((AppDatabase) appContainer.database).categoryDao().getDefault();
                  AppDatabase database = (AppDatabase) appContainer.database;
                  List<FeedItem> items;
                  if (isBloggerFeed) {
                     items = FeedParser.parseBloggerPosts(context, category, body.byteStream());
                  } else {
                     items = FeedParser.parseWpPosts(context, category, body.byteStream());
                  }
                  if (!items.isEmpty()) {
                     // reuse the stored entry for this url, storing the first parsed one if absent
                     FeedItem feedItem = database.feedItemDao().findByUrl(items.get(0).url);
                     if (feedItem == null) {
                        // The insert result is cast to an int id and read back, so the bundle
                        // carries the stored id. If that lookup finds nothing, the bundle stays
                        // null.
                        int id = (int) database.feedItemDao().insert(items.get(0));
                        feedItem = database.feedItemDao().findById(id);
                     }
                     if (feedItem != null) {
                        bundle = new Bundle();
                        bundle.putInt("cat_id", category.id);
                        bundle.putInt("entry_id", feedItem.id);
                        bundle.putString("post_id", feedItem.postId);
                        bundle.putString("title", feedItem.title);
                        bundle.putString("thumb_url", feedItem.thumbUrl);
                        bundle.putString("b_url", feedItem.url);
                     }
                  }
               } catch (Exception e) {
                  // ignore
               } finally {
                  // Both closes swallow errors, so closing the stream and then the whole body in
                  // the outer finally cannot mask the result.
                  try {
                     body.byteStream().close();
                  } catch (Exception e) {
                     // ignore
                  }
               }
            }
         } catch (Exception e) {
            // ignore
         } finally {
            try {
               response.body().close();
            } catch (Exception e) {
               // ignore
            }
         }
         return bundle;
      }

      /**
       * Runs a GET synchronously on the calling thread. HttpUrl.get throws
       * IllegalArgumentException for a malformed URL; like IOException, that reaches resolvePost's
       * catch and yields null.
       */
      public static Response newCall(OkHttpClient client, String requestUrl) throws IOException {
         Request.Builder builder = new Request.Builder();
         HttpUrl httpUrl = HttpUrl.get(requestUrl);
         builder.url(httpUrl);
         Request request = builder.build();
         return new RealCall(client, request, false).execute();
      }

      /**
       * Same lookup and fallback as resolveBaseUrl, but it matches against the four stored
       * WordPress URLs.
       */
      public static String resolveBaseUrlAlt(Context context, String scheme, String host) {
         String baseUrl;
         if (PrefsStore.getMavWpUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMavWpUrl(context);
         } else if (PrefsStore.getMicWpUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMicWpUrl(context);
         } else if (PrefsStore.getMubWpUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMubWpUrl(context);
         } else if (PrefsStore.getMuvWpUrl(context).contains(host)) {
            baseUrl = PrefsStore.getMuvWpUrl(context);
         } else {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(scheme).authority(host);
            baseUrl = builder.build().toString();
            if (!baseUrl.endsWith("/")) {
               baseUrl = baseUrl.concat("/");
            }
         }
         return baseUrl;
      }

      /**
       * Runs on the caller's thread. It only shows the spinner, classifies the host and queues a
       * LoadTask. A MalformedURLException from new URL falls into the catch below.
       */
      public final void startLoading() {
         try {
            final DeepLinkActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
               return;
            }

            if (activity.progressBar != null) {
               activity.progressBar.setVisibility(View.VISIBLE);
            }
            String host = new URL(url).getHost();
            isBlogger = (PrefsStore.getMavBlogUrl(activity).contains(host)) ||
                  (PrefsStore.getMicBlogUrl(activity).contains(host)) ||
                  (PrefsStore.getMubBlogUrl(activity).contains(host)) ||
                  (PrefsStore.getMuvBlogUrl(activity).contains(host));

            isWordpress = (PrefsStore.getMavWpUrl(activity).contains(host)) ||
                  (PrefsStore.getMicWpUrl(activity).contains(host)) ||
                  (PrefsStore.getMubWpUrl(activity).contains(host)) ||
                  (PrefsStore.getMuvWpUrl(activity).contains(host));
            Executor executorService = Executors.newSingleThreadExecutor();
            executorService = Executors.newFixedThreadPool(3);
            Handler handler = new Handler(Looper.getMainLooper());

            // shutdown after queuing still lets the submitted task run to completion; it only
            // stops the pool from taking new tasks.
            executorService.execute(new LoadTask(DeepLinkLoader.this, activity));
            ((ExecutorService) executorService).shutdown();
         } catch (Exception e) {
            // A link that is no URL goes to the start screen, as a failed load does.
            DeepLinkActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
               activity.openStartActivity(activity);
            }
         }
      }

      /**
       * Blocking network calls, so this must not run on the main thread. It returns null when the
       * activity is gone, the url is empty, nothing is found, the converter yields an empty
       * bundle, or anything throws.
       */
      public final Bundle resolvePost() {
         Bundle bundle = null;
         try {
            DeepLinkActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
               return bundle;
            }
            Context context = activity.getApplicationContext();
            if (ActivityHelper.isNullOrEmpty(url)) {
               return null;
            }
            URL postUrl = new URL(url);
            String scheme = postUrl.toString().startsWith("https://") ? "https" : "http";
            String host = postUrl.getHost();
            // The matching module supplies the base URL, API key and blog id. If that module's
            // config is null, blogId stays "" and the request is still sent with it.
            if (isBlogger) {
               String baseUrl = "", blogId = "", apiKey = "";
               String path = postUrl.getPath();

               if (PrefsStore.getMavBlogUrl(context).contains(host)) {
                  baseUrl = PrefsStore.getMavBlogUrl(context);
                  apiKey = RemoteConfig.getMavApiKey();
                  SubModuleMav subModuleMav = BundleConverter.getSubModuleMav(context);
                  if (subModuleMav != null) {
                     blogId = subModuleMav.googleBlogId;
                  }

               } else if (PrefsStore.getMicBlogUrl(context).contains(host)) {
                  baseUrl = PrefsStore.getMicBlogUrl(context);
                  apiKey = RemoteConfig.getMicApiKey();
                  ModuleMic moduleMic = BundleConverter.getModuleMic(context);
                  if (moduleMic != null) {
                     blogId = moduleMic.googleBlogId;
                  }

               } else if (PrefsStore.getMubBlogUrl(context).contains(host)) {
                  baseUrl = PrefsStore.getMubBlogUrl(context);
                  apiKey = RemoteConfig.getMubApiKey();
                  ModuleMub moduleMub = BundleConverter.getModuleMub(context);
                  if (moduleMub != null) {
                     blogId = moduleMub.googleBlogId;
                  }

               } else if (PrefsStore.getMuvBlogUrl(context).contains(host)) {
                  baseUrl = PrefsStore.getMuvBlogUrl(context);
                  apiKey = RemoteConfig.getMuvApiKey();
                  ModuleMuv moduleMuv = BundleConverter.getModuleMuv(context);
                  if (moduleMuv != null) {
                     blogId = moduleMuv.googleBlogId;
                  }

               }

               // The matched base URL is stored before the API call. If no stored URL matched, ""
               // is stored.
               PrefsStore.setBaseUrl(context, baseUrl);
               retrofit2.Response<Item> apiResponse = BloggerRestClient.getBloggerInterface()
                     .getPostByPath(blogId, path, apiKey).execute();
               if (apiResponse.isSuccessful()) {
                  Item item = apiResponse.body();
                  if (item != null) {
                     bundle = BundleConverter.fromItem(activity, item, false);
                     // The converter never returns null here, but an empty bundle counts as
                     // nothing found, so callers only need a null check.
                     if (bundle.isEmpty()) {
                        bundle = null;
                     }
                  }

               }

            } else if (isWordpress) {
               String postId = null;
               // The WordPress API is queried by id, so the page itself is fetched first to scrape
               // a post id. Without one, the result stays null.
               BaseBundle baseBundle = parseBundleFromHtml();
               if (!baseBundle.isEmpty()) {
                  postId = baseBundle.getString("post_id");
               }
               if (!TextUtils.isEmpty(postId)) {
                  // The base URL is stored and WPRestClient is reset before getWpInterface is
                  // called. The same order is used in the module-feed WordPress path below.
                  PrefsStore.setBaseUrl(context, resolveBaseUrlAlt(context, scheme, host));
                  WPRestClient.reset();
                  retrofit2.Response<Post> apiResponse = WPRestClient.getWpInterface(context)
                        .getPostById(postId).execute();
                  if (apiResponse.isSuccessful()) {
                     Post post = apiResponse.body();
                     if (post != null) {
                        bundle = BundleConverter.fromPost(activity, post, false);
                        if (bundle.isEmpty()) {
                           bundle = null;
                        }
                     }
                  }
               }

            } else {
               // Unknown host: everything depends on ids scraped from the page. A Blogger blog id
               // is checked before a post id. is_module selects the configured REST clients;
               // otherwise a public JSON endpoint is fetched and the post is stored through
               // loadFromFeed.
               AppContainer AppContainer = ((MyApplication) context).getRepository();
               String rssPostUrl = null, blogId = null, postId = null;
               boolean isModuleFeed = false;
               OkHttpClient httpClient = ConnectionChecker.createClient(10L, 10L, true);
               BaseBundle baseBundle = parseBundleFromHtml();
               if (!baseBundle.isEmpty()) {
                  blogId = baseBundle.getString("google_blog_id");
                  postId = baseBundle.getString("post_id");
                  isModuleFeed = baseBundle.getBoolean("is_module");
               }
               if (!TextUtils.isEmpty(blogId)) {
                  String path = postUrl.getPath();
                  String apiKey = RemoteConfig.getBloggerApiKey();

                  if (isModuleFeed) {
                     // Marks the link as Blogger for anything that reads the flag after this call,
                     // as the WordPress path does with isWordpress.
                     isBlogger = true;
                     PrefsStore.setBaseUrl(context, resolveBaseUrl(context, scheme, host));
                     retrofit2.Response<Item> apiResponse = BloggerRestClient.getBloggerInterface()
                           .getPostByPath(blogId, path, apiKey).execute();
                     if (apiResponse.isSuccessful()) {
                        Item item = apiResponse.body();
                        if (item != null) {
                           bundle = BundleConverter.fromItem(activity, item, false);
                           if (bundle.isEmpty()) {
                              bundle = null;
                           }
                        }
                     }

                  } else {
                     Uri.Builder builder = new Uri.Builder();
                     // The API version comes from Remote Config and falls back to "v3" when empty.
                     // The post is looked up by its URL path within the scraped blog id, with
                     // bodies included.
                     String apiVersion = FirebaseRemoteConfig.getInstance().getString("blogger_json_api_version");
                     builder.scheme("https").authority("www.googleapis.com").appendPath("blogger")
                           .appendPath(TextUtils.isEmpty(apiVersion) ? "v3" : apiVersion)
                           .appendPath("blogs").appendPath(blogId).appendPath("posts").appendPath("bypath")
                           .appendQueryParameter("path", path).appendQueryParameter("fetchBodies", "true")
                           .appendQueryParameter("key", apiKey);
                     rssPostUrl = builder.build().toString();
                     Response response = newCall(httpClient, rssPostUrl);
                     bundle = loadFromFeed(context, response, AppContainer, true);
                  }

               } else if (!TextUtils.isEmpty(postId)) {
                  if (isModuleFeed) {
                     isWordpress = true;
                     PrefsStore.setBaseUrl(context, resolveBaseUrlAlt(context, scheme, host));
                     WPRestClient.reset();
                     retrofit2.Response<Post> apiResponse = WPRestClient.getWpInterface(context)
                           .getPostById(postId).execute();
                     if (apiResponse.isSuccessful()) {
                        Post post = apiResponse.body();
                        if (post != null) {
                           bundle = BundleConverter.fromPost(activity, post, false);
                           if (bundle.isEmpty()) {
                              bundle = null;
                           }
                        }
                     }

                  } else {
                     // For example, a post id "42" on an https host gives the posts endpoint
                     // filtered to include=42 with embedded data. The protocol is taken from the
                     // URL as it is, not from the derived scheme.
                     rssPostUrl = String.format("%s://%s/wp-json/wp/v2/posts?_embed&include=%s", postUrl.getProtocol(), host, postId);
                     Response response = newCall(httpClient, rssPostUrl);
                     bundle = loadFromFeed(context, response, AppContainer, false);
                  }
               }

            }

         } catch (Exception e) {
            // ignore
         }

         return bundle;
      }

      /**
       * Fetches the page with Jsoup, which blocks. The bundle is never null: if the fetch fails it
       * is empty. Once the page loads it always holds is_module, and it may add post_id or, only
       * when no post id was found, google_blog_id.
       */
      public final Bundle parseBundleFromHtml() {
         Document document;
         String post_id = null, google_blog_id = null;
         Bundle bundle = new Bundle();

         try {
            document = Jsoup.connect(url)
                  .get();

            // Remote Config can replace the selector, and a built-in query is used when it is
            // empty. Any matching element marks the page as a module page.
            String streamDataCssQuery = FirebaseRemoteConfig.getInstance().getString("stream_data_css_query");
            if (TextUtils.isEmpty(streamDataCssQuery)) {
               streamDataCssQuery = "script[id=__STR34M_X_D4T4__],"
                     + "script[src*=x_stream_data]";
            }
            boolean isModuleFeed = !document.select(streamDataCssQuery).isEmpty();
            bundle.putBoolean("is_module", isModuleFeed);

            // The WordPress shortlink is split on "=", so an href ending "/?p=123" yields parts[1]
            // "123".
            Element linkShortlink = document.selectFirst("link[rel=shortlink]");
            if (linkShortlink != null && linkShortlink.hasAttr("href")) {
               String hrefValue = linkShortlink.attr("href");
               if (!TextUtils.isEmpty(hrefValue) && hrefValue.contains("/?p=")) {
                  String[] postIdParts = TextUtils.split(hrefValue, "=");
                  if (!TextUtils.isEmpty(postIdParts[1])) {
                     post_id = postIdParts[1];
                     bundle.putString("post_id", post_id);
                  }
               }
            }

            // Fallback to body classes: "postid-57" yields "57". The loop stops at the first class
            // that gives a non-empty id.
            if (TextUtils.isEmpty(post_id)) {
               Set<String> classNames = document.body().classNames();
               if (!classNames.isEmpty()) {
                  for (String className : classNames) {
                     if (className.startsWith("postid-")) {
                        String foundPostId = className.replace("postid-", "");
                        if (!TextUtils.isEmpty(foundPostId)) {
                           post_id = foundPostId;
                           bundle.putString("post_id", post_id);
                        }
                     }
                     if (post_id != null) {
                        break;
                     }
                  }
               }
            }

            // Blogger pages name their blog in the service.post link. An href containing
            // "feeds/123/posts/default" yields "123".
            if (TextUtils.isEmpty(post_id)) {
               Element linkServicePost = document.selectFirst("link[rel=service.post]");
               if (linkServicePost != null && linkServicePost.hasAttr("href")) {
                  String hrefValue = linkServicePost.attr("href");
                  if (!TextUtils.isEmpty(hrefValue) && hrefValue.contains("feeds/") && hrefValue.contains("/posts")) {
                     String serviceUrl = hrefValue;
                     String prefix = "feeds/";
                     String suffix = "/posts";
                     int prefixOffset = serviceUrl.indexOf(prefix) + prefix.length();
                     // The search for "/posts" starts after "feeds/". If "/posts" appears only
                     // before it, indexOf gives -1 and substring throws. The catch then keeps just
                     // is_module.
                     int suffixOffset = serviceUrl.indexOf(suffix, prefixOffset);
                     google_blog_id = serviceUrl.substring(prefixOffset, suffixOffset);
                     if (!TextUtils.isEmpty(google_blog_id)) {
                        bundle.putString("google_blog_id", google_blog_id);
                     }
                  }
               }
            }

         } catch (Exception e) {
            // ignore
         }

         return bundle;
      }
   }
}
