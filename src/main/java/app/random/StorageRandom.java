/*
 * Returns the Random held in RandomStorage, failing through NonNullChecks when the storage yields
 * null, then casting the stored object.
 */
package app.random;

import java.util.Random;

import runtime.NonNullChecks;

/**
 * Supplies the {@link Random} kept in its storage.
 */
public final class StorageRandom extends RandomSource {

    private final RandomStorage implStorage = new RandomStorage();

    @Override
    public Random getRandom() {
        Object random = this.implStorage.get();
        NonNullChecks.checkNotNull(random, "implStorage.get()");
        return (Random) random;
    }
}
