/*
 * Builds a fresh poll from the listener's pollTask fields by calling startStatusPolling.
 */
package com.obbedex.services.external.hex;

/**
 * Posted to the UI thread to restart status polling with the same order, callback and checker.
 */
class StatusRetryRunnable implements Runnable {
    final StatusPollListener listener;

    StatusRetryRunnable(StatusPollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The fields are read at run time, so the restart uses the same order, callback and
        // checker as the round that posted it.
        StatusPollTask pollTask = listener.pollTask;
        pollTask.owner.startStatusPolling(pollTask.context, pollTask.order, pollTask.callback, pollTask.statusChecker);
    }
}
