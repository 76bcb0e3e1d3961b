/*
 * Scans the first count slots and throws NullPointerException naming the first null index; a count
 * past the array length throws ArrayIndexOutOfBoundsException.
 */
package signal.store;

public abstract class NullElementChecks {
  public static void checkElementsNonNull(Object[] elements, int count) {
    for (int i = 0; i < count; i++) {
      if (elements[i] == null) {
        throw new NullPointerException("at index " + i);
      }
    }
  }
}
