// Stand-in for the censored-word SDK's hit bean (see CensorFilter): a word and where it starts in the text.
package com.nd.android.censorsdk.bean;

public class CensorWordListAndIndex {

    private final String censorWord;
    private final int index;

    public CensorWordListAndIndex(String censorWord, int index) {
        this.censorWord = censorWord;
        this.index = index;
    }

    public String getCensorWord() {
        return censorWord;
    }

    public int getIndex() {
        return index;
    }
}
