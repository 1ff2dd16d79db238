/*
 * Submits three tasks to ThreadPool.asyncRun, the first of which sleeps 100 ms, and expects them
 * to finish in submission order. That holds only if the pool runs them one after another rather
 * than side by side.
 */
package com.zalsaza.live.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadPoolTest {

    @Test
    public void runsTasksInSubmissionOrder() throws Exception {
        final List<Integer> order = new ArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            ThreadPool.asyncRun(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only task 0 waits; if the tasks ran at once, tasks 1 and 2 would add
                        // their numbers first and the list would read [1, 2, 0].
                        Thread.sleep(n == 0 ? 100 : 0);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // The list is written on pool threads and read by the test thread, so each add
                    // is done under its lock.
                    synchronized (order) {
                        order.add(n);
                    }
                    done.countDown();
                }
            });
        }
        // The result of await is not checked; after a 5 s timeout, the assertion below fails on a
        // short list instead.
        done.await(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(0, 1, 2), order);
    }
}
