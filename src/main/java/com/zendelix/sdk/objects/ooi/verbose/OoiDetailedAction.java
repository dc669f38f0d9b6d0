/*
 * Double-dispatch visitor. Each OoiDetailed subclass's apply calls the one handle overload that
 * takes its own type, so an implementation receives the exact type without instanceof checks.
 * Every implementer must supply all overloads, so adding a content type needs a new class, a new
 * handle method here and an update to each implementer.
 */
package com.zendelix.sdk.objects.ooi.verbose;

/** Visitor over the OoiDetailed types. */
public interface OoiDetailedAction {
    /**
     * Overloads are chosen at compile time from the static type of this inside each apply. Each
     * subclass must therefore override apply itself for its own overload to be reached.
     */
    void handle(AccessibilityReport accessibilityReport);
    void handle(AvalancheReport avalancheReport);
    void handle(Basket basket);
    void handle(Challenge challenge);
    void handle(Comment comment);
    void handle(Condition condition);
    void handle(CrossCountrySkiRun crossCountrySkiRun);
    void handle(CustomPage customPage);
    void handle(Document document);
    void handle(Event event);
    void handle(Facility facility);
    void handle(Gastronomy gastronomy);
    void handle(Guide guide);
    void handle(Hut hut);
    void handle(Image image);
    void handle(KnowledgePage knowledgePage);
    void handle(LandingPage landingPage);
    void handle(Literature literature);
    void handle(Lodging lodging);
    void handle(MountainLift mountainLift);
    void handle(Offer offer);
    void handle(Organization organization);
    void handle(Poi poi);
    void handle(Product product);
    void handle(Region region);
    void handle(SkiResort skiResort);
    void handle(SkiRun skiRun);
    void handle(SledgingTrack sledgingTrack);
    void handle(SnowShoeingTrack snowShoeingTrack);
    void handle(SocialGroup socialGroup);
    void handle(Story story);
    void handle(Task task);
    void handle(TeamActivity teamActivity);
    void handle(Tour tour);
    void handle(Track track);
    void handle(User user);
    void handle(Webcam webcam);
    void handle(WinterHikingTrack winterHikingTrack);
}
