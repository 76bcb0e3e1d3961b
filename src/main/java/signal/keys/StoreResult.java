/*
 * Tells whether a store was new or unchanged, or replaced an existing entry.
 */
package signal.keys;

public enum StoreResult {
  NEW_OR_UNCHANGED,
  REPLACED_EXISTING;
}
