/*
 * Content type with no own fields; apply dispatches to handle(LandingPage).
 */
package com.zendelix.sdk.objects.ooi.verbose;

public class LandingPage extends OoiDetailed { @Override public void apply(OoiDetailedAction action) { action.handle(this); } }
