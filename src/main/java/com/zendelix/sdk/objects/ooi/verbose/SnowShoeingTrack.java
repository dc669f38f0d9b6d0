/*
 * Content type with no own fields; apply dispatches to handle(SnowShoeingTrack).
 */
package com.zendelix.sdk.objects.ooi.verbose;

public class SnowShoeingTrack extends OoiDetailed { @Override public void apply(OoiDetailedAction action) { action.handle(this); } }
