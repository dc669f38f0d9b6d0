/*
 * Mutable summary of a content object (id, title, type and point) with plain getters and setters
 * that Jackson uses to read and write it. BundleUtils stores it in a Bundle as JSON text.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.zendelix.sdk.objects.ApiLocation;

/** The short form of a content object. Read and written by Jackson together with OoiSnippetMixin. */
public class OoiSnippet {

    private String id;
    private String title;
    private OoiType type;
    private ApiLocation point;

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

    public OoiType getType() {
        return type;
    }

    public void setType(OoiType type) {
        this.type = type;
    }

    public ApiLocation getPoint() {
        return point;
    }

    public void setPoint(ApiLocation point) {
        this.point = point;
    }
}
