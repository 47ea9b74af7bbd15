package app.dispatch;

import com.google.android.exoplayer2.util.Assertions;

/**
 * Parameters that define how a player should seek to a given time position.
 */
public final class SeekParameters {

  /**
   * Exact seek parameters.
   */
  public static final SeekParameters EXACT = new SeekParameters(0, 0);

  static {
    // These instances are only built, not kept.
    new SeekParameters(Long.MAX_VALUE, Long.MAX_VALUE);
    new SeekParameters(Long.MAX_VALUE, 0);
    new SeekParameters(0, Long.MAX_VALUE);
  }

  public final long toleranceBeforeUs;
  public final long toleranceAfterUs;

  /**
   * @param toleranceBeforeUs The maximum time that the actual position seeked to may precede the
   *     requested seek position, in microseconds.
   * @param toleranceAfterUs The maximum time that the actual position seeked to may follow the
   *     requested seek position, in microseconds.
   */
  public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
    // Both tolerances must be non-negative; each condition is passed to n1.a_2.b.
    Assertions.checkArgument(toleranceBeforeUs >= 0);
    Assertions.checkArgument(toleranceAfterUs >= 0);
    this.toleranceBeforeUs = toleranceBeforeUs;
    this.toleranceAfterUs = toleranceAfterUs;
  }

  /**
   * Returns the resolved seek position for a requested seek position. Without tolerances,
   * {@code positionUs} is returned. Otherwise, of {@code minPositionUs} and {@code maxPositionUs},
   * the one within the tolerance window around {@code positionUs} is returned (the closer one if
   * both are); if neither is, the lower bound of the window is returned.
   *
   * @param positionUs The requested seek position, in microseconds.
   * @param minPositionUs The first candidate position, in microseconds.
   * @param maxPositionUs The second candidate position, in microseconds.
   * @return The resolved position, in microseconds.
   */
  public final long resolveSeekPositionUs(long positionUs, long minPositionUs, long maxPositionUs) {
    long toleranceBeforeUs = this.toleranceBeforeUs;
    long toleranceAfterUs = this.toleranceAfterUs;
    if (toleranceBeforeUs == 0 && toleranceAfterUs == 0) {
      return positionUs;
    }
    // Window bounds, saturated on overflow.
    long minPosition = positionUs - toleranceBeforeUs;
    // Subtraction overflows only when the operands differ in sign and the result's sign differs
    // from positionUs. For example, Long.MIN_VALUE + 5 minus 10 wraps to a positive value and is
    // clamped.
    if (((toleranceBeforeUs ^ positionUs) & (positionUs ^ minPosition)) < 0) {
      minPosition = Long.MIN_VALUE;
    }
    long maxPosition = positionUs + toleranceAfterUs;
    // Addition overflows only when the result's sign differs from both operands. For example,
    // Long.MAX_VALUE - 5 plus 10 wraps to a negative value and is clamped.
    if (((toleranceAfterUs ^ maxPosition) & (positionUs ^ maxPosition)) < 0) {
      maxPosition = Long.MAX_VALUE;
    }
    boolean minPositionValid = minPosition <= minPositionUs && minPositionUs <= maxPosition;
    boolean maxPositionValid = minPosition <= maxPositionUs && maxPositionUs <= maxPosition;
    if (minPositionValid && maxPositionValid) {
      // Ties go to minPositionUs. For example, a request of 100 with candidates 90 and 110 gives
      // 90.
      if (Math.abs(minPositionUs - positionUs) <= Math.abs(maxPositionUs - positionUs)) {
        return minPositionUs;
      } else {
        return maxPositionUs;
      }
    } else if (minPositionValid) {
      return minPositionUs;
    } else if (maxPositionValid) {
      return maxPositionUs;
    } else {
      // With a request of 1000, a before-tolerance of 100, an after-tolerance of 50, and
      // candidates 800 and 1200, neither fits, so the result is 900.
      return minPosition;
    }
  }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SeekParameters other = (SeekParameters) obj;
        return this.toleranceBeforeUs == other.toleranceBeforeUs && this.toleranceAfterUs == other.toleranceAfterUs;
    }

    @Override
    public int hashCode() {
        // Each tolerance is truncated to an int, so the hash ignores the high bits but stays equal
        // for equal objects.
        return (((int) this.toleranceBeforeUs) * 31) + ((int) this.toleranceAfterUs);
    }
}
