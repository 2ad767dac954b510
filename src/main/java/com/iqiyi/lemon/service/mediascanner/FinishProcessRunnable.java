/*
 * Runs on the face handler thread and passes null to toProcess, which isFinished treats as
 * finished.
 */
package com.iqiyi.lemon.service.mediascanner;

class FinishProcessRunnable implements Runnable {

    final FaceClassifyService service;

    FinishProcessRunnable(FaceClassifyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.toProcess(null);
    }
}
