/*
 * Step-completion tracking event whose setter stores stepName in the event's params.
 */
package com.rendatix.tsdk.track;

public class StepCompletionEvent extends TrackEvent {
    public StepCompletionEvent() {
        super("tsdk_step_completion");
    }

    public void setStepName(String stepName) {
        params.put("stepName", stepName);
    }
}
