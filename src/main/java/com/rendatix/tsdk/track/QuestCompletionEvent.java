/*
 * Quest-completion tracking event; its setters store questId and questName in the params map
 * handed to tracking components.
 */
package com.rendatix.tsdk.track;

public class QuestCompletionEvent extends TrackEvent {
    public QuestCompletionEvent() {
        super("tsdk_quest_completion");
    }

    public void setQuestId(int questId) {
        params.put("questId", questId);
    }

    public void setQuestName(String questName) {
        params.put("questName", questName);
    }
}
