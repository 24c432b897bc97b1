package com.base.common.save;

/**
 * Cancelling the dialog calls neither method.
 */
public interface SaveCallback {

    /**
     * The user pressed save. showDialogNextTime is false when the user ticked that the choice be kept: the editor
     * then stores it and saves without the dialog from now on.
     */
    void onSave(SaveParams params, boolean showDialogNextTime);

    /** No size can be offered (the image cannot be read). */
    void onError();
}
