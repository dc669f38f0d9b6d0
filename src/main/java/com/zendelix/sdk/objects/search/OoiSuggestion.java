package com.zendelix.sdk.objects.search;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/** A content object found by a suggest search. */
public class OoiSuggestion extends Suggestion {

    private OoiSnippet snippet;

    public OoiSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(OoiSnippet snippet) {
        this.snippet = snippet;
    }
}
