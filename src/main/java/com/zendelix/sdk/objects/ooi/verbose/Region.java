/*
 * Content type with no own fields; apply dispatches to handle(Region).
 */
package com.zendelix.sdk.objects.ooi.verbose;

public class Region extends OoiDetailed { @Override public void apply(OoiDetailedAction action) { action.handle(this); } }
