package settings;

/** An account with an active SDK session. */
public class SignedInAccount extends AccountSettings.Account {
}
