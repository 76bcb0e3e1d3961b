/*
 * Returns a grown capacity of about 1.5 times plus one, e.g. 10 → 16, or the next power of two at
 * or above minCapacity when that is short: 20 → 32. Overflow is capped at Integer.MAX_VALUE.
 */
package signal.store;

public abstract class CollectionCapacity {
  public static int grownCapacity(int oldCapacity, int minCapacity) {
    if (minCapacity < 0) {
      throw new AssertionError("cannot store more than MAX_VALUE elements");
    }
    int newCapacity = (oldCapacity >> 1) + oldCapacity + 1;
    if (newCapacity < minCapacity) {
      int highestOneBit = Integer.highestOneBit(minCapacity - 1);
      newCapacity = highestOneBit + highestOneBit;
    }
    return newCapacity < 0 ? Integer.MAX_VALUE : newCapacity;
  }
}
