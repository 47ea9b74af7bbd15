/*
 * Declares how outcome events are stored and sent: saving attributed and unattributed events,
 * tracking notification ids, sending an event with an app id and device type, and deleting saved
 * events.
 */
package outcome.events;

import com.onesignal.OneSignalApiResponseHandler;

import java.util.ArrayList;
import java.util.Set;

public interface OutcomeEventsRepository {
   void clearOutcomeEvents();

   void saveNotificationIds(Set<String> notificationIds);

   Set<String> getNotificationIds();

   void saveUnattributedEvent(OutcomeEvent event);

   void saveAttributedEvent(OutcomeEvent event);

   void sendOutcomeEvent(String appId, int deviceType, OutcomeEvent event, OneSignalApiResponseHandler listener);

   void deleteOutcomeEvent(OutcomeEvent event);

   ArrayList getSavedOutcomeEvents();

   ArrayList getNotificationIdsByType(String name, ArrayList influences);
}
