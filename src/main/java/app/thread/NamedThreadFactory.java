package app.thread;

import app.common.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Implementation of the {@link ThreadFactory} which gives a fixed name to the threads
 * created by the {@link Executors} defaultThreadFactory
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Supplies the thread group, daemon flag and priority. Only the name is overridden afterwards.
     */
    private final ThreadFactory delegate = Executors.defaultThreadFactory();
    private final String name;

    public NamedThreadFactory (String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread result = delegate.newThread(new PriorityRunnable(r, 0));
        // Every thread from this factory gets the same name, not a numbered one.
        result.setName(name);
        return result;
    }
}
