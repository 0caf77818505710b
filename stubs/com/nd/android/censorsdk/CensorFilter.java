// Stand-in for the censored-word SDK (com.nd.android.censorsdk), which no registry serves. It checks a text against
// the filter's word list; the list starts empty, since the service that would supply it is not reachable here.
package com.nd.android.censorsdk;

import android.content.Context;

import com.nd.android.censorsdk.bean.CensorWordListAndIndex;
import com.nd.android.censorsdk.bean.SensitiveWordBean;

import java.util.ArrayList;
import java.util.List;

public final class CensorFilter {

    private static CensorFilter sInstance;

    private final List<String> words = new ArrayList<String>();

    private CensorFilter() {
    }

    public static synchronized CensorFilter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CensorFilter();
        }
        return sInstance;
    }

    /**
     * Finds each listed word in text.
     *
     * @param bizType   the calling business ("CS")
     * @param level     the check level
     * @param replaceType how hits are marked ("highlight")
     */
    public SensitiveWordBean getCensorWord(String text, String bizType, int level, String replaceType) {
        List<CensorWordListAndIndex> hits = new ArrayList<CensorWordListAndIndex>();
        if (text != null) {
            for (String word : words) {
                for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
                    hits.add(new CensorWordListAndIndex(word, i));
                }
            }
        }
        return new SensitiveWordBean(text, hits);
    }
}
