package com.ss.camera;

/**
 * Runnable that asks the host to refresh, so the refresh can be posted and run later.
 */
final class MyApplicationInterface$4 implements Runnable {
    final MyApplicationInterface applicationInterface;

    MyApplicationInterface$4(MyApplicationInterface applicationInterface) {
        this.applicationInterface = applicationInterface;
    }

    @Override
    public final void run() {
        this.applicationInterface.host.refresh();
    }
}
