/*
 * Holds an outcome event's name and an integer channel, both fixed at construction.
 */
package outcome.events;

import kotlin.jvm.internal.Intrinsics;

public final class OutcomeEventParams {
   public final String name;
   public final int channel;

   public OutcomeEventParams(String name, int channel) {
      Intrinsics.checkNotNullParameter(channel, "channel");
      this.name = name;
      this.channel = channel;
   }
}
