/*
 * Configures and produces thread factories. The setters and public fields hold nullable settings,
 * where null means the backing factory's choice is kept. build copies the current settings into a
 * new factory, which wraps the given backing factory or the JDK default and adjusts the name,
 * daemon flag, priority and handler of each thread it creates.
 */
package async.futures;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadFactoryBuilder {
    public String nameFormat = null;
    public Boolean daemon = null;
    public Integer priority = null;
    public Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
    public ThreadFactory backingThreadFactory = null;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        String unused = format(nameFormat, 0); // fail fast if the format is bad or null
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactoryBuilder setDaemon(boolean daemon) {
        this.daemon = daemon;
        return this;
    }

    public ThreadFactory build() {
        return buildThreadFactory(this);
    }

    /**
     * The settings are copied into locals here, so changing the builder after build does not
     * affect factories already built.
     */
    public static ThreadFactory buildThreadFactory(ThreadFactoryBuilder builder) {
        final String nameFormat = builder.nameFormat;
        final Boolean daemon = builder.daemon;
        final Integer priority = builder.priority;
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        final ThreadFactory backingThreadFactory =
                (builder.backingThreadFactory != null) ? builder.backingThreadFactory : Executors.defaultThreadFactory();
        // The counter exists only when a name format is set and is shared by every thread this
        // factory makes. With the format "worker-%d", the first two threads are named worker-0 and
        // worker-1.
        final AtomicLong count = (nameFormat != null) ? new AtomicLong(0) : null;

        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = backingThreadFactory.newThread(runnable);
                // A backing factory that returns null makes this throw NullPointerException here,
                // instead of failing later on setName.
                Objects.requireNonNull(thread);
                if (nameFormat != null) {
                    Objects.requireNonNull(count);
                    thread.setName(formatName(nameFormat, new Object[] {count.getAndIncrement()}));
                }
                if (daemon != null) {
                    thread.setDaemon(daemon);
                }
                if (priority != null) {
                    thread.setPriority(priority);
                }
                if (uncaughtExceptionHandler != null) {
                    thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                }
                return thread;
            }
        };
    }

    public static String formatName(String format, Object[] args) {
        return format(format, args);
    }

    public static String format(String template, Object... args) {
        // Locale.ROOT keeps number formatting independent of the platform's default locale.
        return String.format(Locale.ROOT, template, args);
    }
}
