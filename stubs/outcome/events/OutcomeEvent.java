// Stand-in for OneSignal's OSOutcomeEventParams (an outcome event), named as outcome/events names
// it: only the members this app calls (none; OutcomeEventsRepository passes it through).
package outcome.events;

public final class OutcomeEvent {
}
