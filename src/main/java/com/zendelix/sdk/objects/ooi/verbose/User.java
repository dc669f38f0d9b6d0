/*
 * Full form of a user profile as a Jackson bean: an optional contact holding an email, and a list
 * of connected-account strings that starts empty. Unknown JSON properties are ignored on both the
 * user and the contact, and apply routes to handle(User).
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/** A platform user's profile: contact and connected accounts. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends OoiDetailed {

    /**
     * Null until a contact object is present, so reading the email needs two null checks.
     */
    private Contact contact;
    private List<String> connectedAccounts = new ArrayList<>();

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<String> getConnectedAccounts() {
        return connectedAccounts;
    }

    public void setConnectedAccounts(List<String> connectedAccounts) {
        this.connectedAccounts = connectedAccounts;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Contact {
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
