package cn.edu.pellazo.aicfe.goots.adapter;

import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;

/** Callbacks of the voice search. */
public class SearchVoiceCallbacks {

    /** Told of the knowledge point that a voice search found. */
    public interface SearchListener {
        void onKnowledgeInfo(KnowledgeInfo info);
    }
}
