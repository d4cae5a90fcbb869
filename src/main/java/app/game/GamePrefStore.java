/*
 * Adds nothing to PrefStore; it only gives the game its own subtype.
 */
package app.game;

import engine.PrefStore;

public class GamePrefStore
extends PrefStore {
}
