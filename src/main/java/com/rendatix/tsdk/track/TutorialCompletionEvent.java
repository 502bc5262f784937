/*
 * Tutorial-completion tracking event; its setter stores stepName under the same key as step
 * completion.
 */
package com.rendatix.tsdk.track;

public class TutorialCompletionEvent extends TrackEvent {
    public TutorialCompletionEvent() {
        super("tsdk_tutorial_completion");
    }

    public void setStepName(String stepName) {
        params.put("stepName", stepName);
    }
}
