/*
 * Helpers that drive Robolectric's main looper from tests: advance replays a fixed span of time,
 * and until waits for work done on other threads.
 */
package com.gartatec.f6.aarxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main thread's queue while other threads (requests, servers) work, until done is true or
 * five seconds pass.
 */
public class MainLoop {
    /**
     * Runs what is due, then advances the clock frame by frame, so that animations run as on a
     * device (with ShadowChoreographer paused).
     */
    public static void advance(long ms) {
        // Runs tasks already due before time moves, so work posted at the current instant is not
        // pushed back by a frame.
        shadowOf(Looper.getMainLooper()).idle();
        // For ms = 40 the clock moves 16, 16 and then 8 ms; for ms = 0 only the idle above runs.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /**
     * Stops after 500 rounds of 10 ms clock time plus 10 ms real sleep, about five seconds,
     * without failing; callers assert the outcome afterwards.
     */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Advances the fake clock as well, so delayed main-thread posts such as polling timers
            // come due while real threads finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass runs whatever became due in the final round, even if done was already true
        // before the loop started.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
