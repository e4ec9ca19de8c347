/*
 * Holds the data for a dialog tied to a single answer: the answer that triggers it, the message to
 * show and an optional title. The three constructors differ only in which of these fields they
 * fill; any left out stays null until its setter is called.
 */
package com.mibedor.aeon.android.segmentation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DialogPrompter {
    private String choiceInitator;
    private String dialogMessage;
    private String dialogTitle;

    public DialogPrompter(String choiceTriggerAnswer, String dialogMessage, String dialogTitle) {
        this.choiceInitator = choiceTriggerAnswer;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
    }

    public DialogPrompter() {

    }

    public DialogPrompter(@NonNull String choiceTriggerAnswer, @NonNull String dialogMessage) {
        this.choiceInitator = choiceTriggerAnswer;
        this.dialogMessage = dialogMessage;
    }

    /**
     * Returns null when the two-argument constructor was used or a null title was passed, as the
     * membership question does.
     */
    @Nullable
    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    @NonNull
    public String getChoiceInitator() {
        return choiceInitator;
    }

    public void setChoiceInitator(String choiceInitator) {
        this.choiceInitator = choiceInitator;
    }

    @NonNull
    public String getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        this.dialogMessage = dialogMessage;
    }
}
