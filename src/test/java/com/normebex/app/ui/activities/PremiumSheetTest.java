package com.normebex.app.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.normebex.app.MyApplication;
import com.normebex.app.R;
import com.normebex.app.TestSupport;
import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.normebex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.normebex.app.ui.activities.modules.ExoPlayersTest;
import androidx.fragment.app.Fragment;
import app.premium.dialog.PremiumBottomSheet;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A premium post in the related list under the player opens the premium sheet; a reward opens the post. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSheetTest {
  private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

  @Test
  public void premiumPostOpensTheConfiguredSheetAndNoAdGrantsNothing() throws Exception {
    TestSupport.freshApp(app);
    shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    File data = Files.createTempDirectory("premium").toFile();
    new File(data, "blogger").mkdirs();
    StringBuilder posts = new StringBuilder("[");
    for (int i = 1; i <= 2; i++) {
      posts.append(i > 1 ? "," : "").append("{\"id\":\"b").append(i).append("\",\"title\":\"Story ").append(i)
          .append("\",\"published\":\"2024-01-0").append(i).append("T10:00:00Z\",\"labels\":[\"Movies\"],\"content\":\"")
          .append("<script id=\\\"__STR34M_X_D4T4__\\\">{\\\"module\\\":\\\"MAV\\\",\\\"format\\\":\\\"video\\\",")
          .append("\\\"badges\\\":[\\\"").append(i == 2 ? "premium" : "new").append("\\\"],")
          .append("\\\"servers\\\":[{\\\"player\\\":\\\"EXO\\\",\\\"url\\\":\\\"https://video.test/v\\\"}]}</script>\"}");
    }
    Files.write(new File(data, "blogger/blog.json").toPath(), posts.append("]").toString().getBytes());
    ContentServer server = new ContentServer(data);
    server.start();
    Map<String, Object> remote = new HashMap<>();
    remote.put("blogger_api_base_url", server.url() + "blogger/");
    remote.put("module_mav_json", "{\"url\":\"https://blog.test\",\"google_blog_id\":\"blog\",\"related_order_by\":\"published\"}");
    // The language's entry overrides the description; an entry with no usable id comes first.
    remote.put("app_premium_dialog_json", "{\"title\":\"Go premium\",\"description\":\"No limits\","
        + "\"buttons\":{\"reward\":{\"title\":\"Watch to unlock\"},\"subscribe\":{\"title\":\"Join\"}},"
        + "\"locales\":[{\"id\":\"x\",\"title\":\"Wrong\"},{\"id\":\"" + java.util.Locale.getDefault().getLanguage()
        + "\",\"description\":\"All of it\"}]}");
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
    Bundle playing = new Bundle();
    playing.putString("post_id", "b1");
    playing.putString("m_module", "MAV");
    playing.putString("format", "video");
    playing.putString("title", "Story 1");
    playing.putString("b_categories", "Movies");
    Intent intent = new Intent(app, MavPlayerExoActivity.class).putExtra("i_bundle", playing);
    try (ActivityController<MavPlayerExoActivity> controller = Robolectric.buildActivity(MavPlayerExoActivity.class, intent).setup()) {
      RecyclerView list = controller.get().findViewById(R.id.related_list);
      for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
        Thread.sleep(20);
        shadowOf(getMainLooper()).idle();
      }
      list.getChildAt(0).performClick();
      shadowOf(getMainLooper()).idle();
      PremiumBottomSheet sheet = (PremiumBottomSheet) controller.get().getSupportFragmentManager().findFragmentByTag("premium_sheet");
      assertNotNull(sheet);
      View view = sheet.requireView();
      assertEquals("Go premium", ((TextView) view.findViewById(R.id.premiumTitle)).getText().toString());
      assertEquals("All of it", ((TextView) view.findViewById(R.id.premiumDescription)).getText().toString());
      assertEquals("Join", ((TextView) view.findViewById(R.id.subscribeTV)).getText().toString());
      view.findViewById(R.id.btnReward).performClick();
      shadowOf(getMainLooper()).idle();
      assertEquals("Watch to unlock", ((TextView) view.findViewById(R.id.rewardTV)).getText().toString());
      assertEquals(app.getString(R.string.text_ad_not_available), ShadowToast.getTextOfLatestToast());
      assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_premium", true));
      // Only the SDK's reward callback, called here, unlocks: the post the sheet was shown for opens.
      ((OnUserEarnedRewardListener) shadowOf((View) view.findViewById(R.id.btnReward)).getOnClickListener()).onUserEarnedReward(null);
      assertEquals("b2", controller.get().contentBundle.getString("post_id"));
    } finally {
      server.stop();
    }
  }

  /** A sheet shown under a player's detail (its related list's): the reward replays the post there. */
  @Test
  public void rewardUnderAPlayersDetailOpensThePostThere() throws Exception {
    TestSupport.freshApp(app);
    try (ActivityController<MicPlayerExoActivity> controller = Robolectric.buildActivity(MicPlayerExoActivity.class,
        new Intent().putExtra("i_bundle", ExoPlayersTest.post("MIC", "b1", "Story 1", null))).setup()) {
      Fragment detail = controller.get().getSupportFragmentManager().findFragmentByTag("post_mic_detail_fragment");
      PremiumBottomSheet sheet = PremiumBottomSheet.newInstance(ExoPlayersTest.post("MIC", "b2", "Story 2", null));
      sheet.show(detail.getChildFragmentManager(), "premium_sheet");
      shadowOf(getMainLooper()).idle();
      ((OnUserEarnedRewardListener) shadowOf((View) sheet.requireView().findViewById(R.id.btnReward)).getOnClickListener()).onUserEarnedReward(null);
      assertEquals("b2", controller.get().intentBundle.getString("post_id"));
    }
  }
}
