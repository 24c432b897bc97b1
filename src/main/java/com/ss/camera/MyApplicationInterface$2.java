package com.ss.camera;

/**
 * When an operation completes, this clears the controller's in-progress flag and pending request
 * and the UI busy flag, then notifies the host; the host sees the cleared state.
 */
final class MyApplicationInterface$2 implements CameraController.CompletionListener {
    final MyApplicationInterface applicationInterface;

    MyApplicationInterface$2(MyApplicationInterface applicationInterface) {
        this.applicationInterface = applicationInterface;
    }

    @Override
    public final void onDone() {
        MyApplicationInterface mai = this.applicationInterface;
        CameraController cameraController = mai.cameraController;
        cameraController.inProgress = false;
        cameraController.pendingRequest = null;
        mai.uiState.busy = false;
        this.applicationInterface.host.onOperationFinished();
    }
}
