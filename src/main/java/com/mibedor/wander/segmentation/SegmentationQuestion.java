/*
 * Holds one segmentation question: its text, the offered choices, a tags array read in parallel
 * with the choices (the tag at a choice's index is the one applied when that choice is picked),
 * the user's current choice, an optional prompter and the event tag used when logging the answer.
 * Equality and hash use only the question text, matching how answers are stored by the text's
 * hash.
 */
package com.mibedor.wander.segmentation;

import com.mibedor.aeon.android.segmentation.DialogPrompter;

import java.util.Arrays;
import java.util.List;

public class SegmentationQuestion {
    private String question;
    private List<String> choices;
    private String [] tags;
    private String currentChoice;
    private DialogPrompter dialogPrompter;
    private String eventTag;

    public SegmentationQuestion(String question, String eventTag, String[] tags,  String ... choices) {
        this(question, eventTag, null, tags, choices);
    }

    public SegmentationQuestion(String question, String eventTag, DialogPrompter dialogPrompter, String[] tags, String ... choices) {
        this.dialogPrompter = dialogPrompter;
        this.question = question;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so indexOf works but
        // add or remove on it throws UnsupportedOperationException.
        this.choices = Arrays.asList(choices);
        this.tags = tags;
        this.eventTag = eventTag;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public SegmentationQuestion() {

    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public DialogPrompter getDialogPrompter() {
        return dialogPrompter;
    }

    public void setDialogPrompter(DialogPrompter dialogPrompter) {
        this.dialogPrompter = dialogPrompter;
    }

    public String getCurrentChoice() {
        return currentChoice;
    }

    public void setCurrentChoice(String currentChoice) {
        this.currentChoice = currentChoice;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getChoices() {
        return choices;
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }

    public String getEventTag() {
        return eventTag;
    }

    public void setEventTag(String eventTag) {
        this.eventTag = eventTag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SegmentationQuestion)) return false;

        SegmentationQuestion that = (SegmentationQuestion) o;

        // Two questions with the same text are equal whatever their choices, tags or current
        // choice.
        return question.equals(that.question);

    }

    @Override
    public int hashCode() {
        return question.hashCode();
    }
}
