/*
 * Tests TokenHelper against a local ContentServer. setUp writes a token file and starts the
 * server. It then sets the same tokenizer JSON as the remote-config default for both the drive and
 * onedrive keys. In that JSON, module mav uses client c1, which fetches from the server's token
 * endpoint and checks expiry, and module mic uses client c2, which reads its token from a JSON
 * URL. The cache test moves c1's stored fetch time in shared preferences to decide whether a
 * cached token is reused.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import org.robolectric.RuntimeEnvironment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import contentstub.ContentServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenHelperTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private ContentServer server;

  @Before
  public void setUp() throws Exception {
    File data = Files.createTempDirectory("tokens").toFile();
    new File(data, "files").mkdirs();
    // Client c2 returns this access_token value as it is, without a token-type prefix.
    Files.writeString(new File(data, "files/token.json").toPath(), "{\"access_token\":\"from-json\"}");
    server = new ContentServer(data);
    server.start();
    String tokenizer = "{\"token_endpoint\":\"" + server.url() + "token\",\"token_type\":\"Bearer\",\"expires_in\":60,"
        + "\"modules\":[{\"id\":\"mav\",\"clients\":[\"c1\"]},{\"id\":\"mic\",\"clients\":[\"c2\"]}],"
        + "\"clients\":[{\"id\":\"c1\",\"is_check_expiration\":true,\"form_body_params\":[{\"name\":\"client_id\",\"value\":\"c1\"}]},"
        + "{\"id\":\"c2\",\"is_get_token_from_json\":true,\"token_json_url\":\"" + server.url() + "files/token.json\"}]}";
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("drive_tokenizer_json", tokenizer, "onedrive_tokenizer_json", tokenizer));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void tokenIsFetchedCachedUntilItExpiresThenFetchedAgain() {
    // Later calls pass "mav", so the equality check at the next step also expects the module id to
    // match regardless of case.
    String first = TokenHelper.getDriveAccessToken(context, "MAV");
    assertTrue(first, first.startsWith("Bearer "));
    // A fetch 3000 s ago is still inside the cache window, so the same token must come back.
    startedAt(System.currentTimeMillis() - 3000_000);
    assertEquals(first, TokenHelper.getDriveAccessToken(context, "mav"));
    // A fetch 3601 s ago, just past an hour, must trigger a new request, and the server answers
    // with a different token.
    startedAt(System.currentTimeMillis() - 3601_000);
    String second = TokenHelper.getDriveAccessToken(context, "mav");
    assertNotEquals(first, second);
    // A start taken as time since boot (before a reboot, 1 s into it) is long past.
    startedAt(SystemClock.elapsedRealtime() - 1000);
    assertNotEquals(second, TokenHelper.getDriveAccessToken(context, "mav"));
  }

  /** Sets when client c1's cached token was fetched. */
  private void startedAt(long millis) {
    // The key is the fixed prefix followed by the client id, here c1.
    context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE).edit().putLong("drive_token_start_timec1", millis).commit();
  }

  @Test
  public void jsonUrlGivesItsAccessTokenAndAnUnknownModuleNone() {
    assertEquals("from-json", TokenHelper.getOneDriveAccessToken(new app.AppContext(context), "mic"));
    // No module in the tokenizer JSON has the id muv, so no client applies and the result is null.
    assertNull(TokenHelper.getOneDriveAccessToken(new app.AppContext(context), "muv"));
  }
}
