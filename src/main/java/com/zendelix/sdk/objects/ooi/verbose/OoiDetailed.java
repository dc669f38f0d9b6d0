package com.zendelix.sdk.objects.ooi.verbose;

/** A content object in full; apply hands it to the matching OoiDetailedAction.handle. */
public abstract class OoiDetailed {

    private String id;
    private String title;

    public abstract void apply(OoiDetailedAction action);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
