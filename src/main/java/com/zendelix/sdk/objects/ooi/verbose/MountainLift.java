/*
 * Content type with no own fields; apply dispatches to handle(MountainLift).
 */
package com.zendelix.sdk.objects.ooi.verbose;

public class MountainLift extends OoiDetailed { @Override public void apply(OoiDetailedAction action) { action.handle(this); } }
