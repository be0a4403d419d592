package com.elrilin.sharex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that arrives later. Only the first resolve counts; steps added with then run once the
 * value is there, at once if it already is, on the thread that resolved it.
 */
public class Promise {

    /**
     * One step of a chain: gets the resolved value and returns the value for the next promise.
     */
    public interface Step {
        Object apply(Object data);
    }

    private boolean resolved = false;
    private Object value;
    private final List<Runnable> pending = new ArrayList<>();

    public void resolve(Object value) {
        List<Runnable> steps;
        synchronized (this) {
            if (resolved) return;
            resolved = true;
            this.value = value;
            steps = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable step : steps) {
            step.run();
        }
    }

    /**
     * Returns a promise that resolves with what fn returns.
     */
    public Promise then(final Step fn) {
        final Promise next = new Promise();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                next.resolve(fn.apply(value));
            }
        };
        synchronized (this) {
            if (!resolved) {
                pending.add(step);
                return next;
            }
        }
        step.run();
        return next;
    }
}
