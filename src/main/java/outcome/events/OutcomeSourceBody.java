/*
 * Holds notification ids and in-app message ids as JSON arrays. The constructor starts both as new
 * empty arrays, the fields stay public and replaceable, and toString prints both.
 */
package outcome.events;

import org.json.JSONArray;

public final class OutcomeSourceBody {
   public JSONArray notificationIds;
   public JSONArray inAppMessagesIds;

   @Override
   public final String toString() {
      return "OSOutcomeSourceBody{notificationIds=" + this.notificationIds + ", inAppMessagesIds=" + this.inAppMessagesIds + '}';
   }

   public OutcomeSourceBody(int flags) {
      JSONArray notifications = new JSONArray();
      JSONArray inAppMessages = new JSONArray();
      this.notificationIds = notifications;
      this.inAppMessagesIds = inAppMessages;
   }
}
