/*
 * Keeps one generator that the platform implementation creates when the class loads, returned by
 * getDefault. The nested Default class, also reachable as DEFAULT, forwards each nextInt call to
 * that shared generator instead of holding its own state.
 */
package app.random;

import java.io.Serializable;

import platform.PlatformRandomHolder;
import runtime.DefaultConstructorMarker;

public abstract class Random2 {

    public static final Default DEFAULT = new Default(null);

    /**
     * The generator created by the platform implementation.
     */
    private static final Random2 defaultInstance = PlatformRandomHolder.implementation.createRandom();

    public static final Random2 getDefault() {
        return defaultInstance;
    }

    public abstract int nextInt();

    /**
     * Delegates to the generator created by the platform implementation.
     */
    public static final class Default extends Random2 implements Serializable {
        private Default() {
        }

        /**
         * The marker argument is ignored, so DEFAULT can be built with null; this only runs the
         * private constructor.
         */
        public Default(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int nextInt() {
            return Random2.getDefault().nextInt();
        }
    }
}
