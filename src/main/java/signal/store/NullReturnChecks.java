/*
 * Throws NullPointerException with a fixed message when the value is null; otherwise it has no
 * effect.
 */
package signal.store;

public abstract class NullReturnChecks {
  public static void checkNotNullReturn(Object value) {
    if (value == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
  }
}
