/*
 * An address for a user, read field by field from a ListEntry's token reader in a fixed order:
 * latitude, longitude, nine strings, an optional token, and then audio settings loaded from the
 * same reader. The settings queries, refresh and save are passed on to that AudioPlayer.
 */
import javax.microedition.media.PlayerListener;

public final class UserInfo extends Address {

    public String accountId;
    public String city2;
    public String country2;
    public String token;

    public AudioPlayer settings;

    public MainView mainView;

    public PlayerListener playerListener;

    public UserInfo(final ListEntry tokens, final MainView mainView, PlayerListener playerListener) {
        super("", "", "", "");
        this.mainView = mainView;
        this.playerListener = playerListener;
        this.type = TYPE_USER;
        final DataReader szr = tokens.tokens;
        this.latitude = szr.nextDouble();
        this.longitude = szr.nextDouble();
        this.name = szr.nextString();
        this.description = szr.nextString();
        this.street = szr.nextString();
        this.city = szr.nextString();
        this.province = szr.nextString();
        this.postalCode = szr.nextString();
        this.accountId = szr.nextString();
        this.city2 = szr.nextString();
        this.country2 = szr.nextString();
        // The token is optional at the end of the record.
        if (szr.hasMore()) {
            this.token = szr.nextString();
        }
        this.settings = new AudioPlayer(this.mainView, this.playerListener);
        // The AudioPlayer goes on reading from the point where the fields above stopped.
        this.settings.load(szr);
        // An account id of ten zeros is turned into an empty string.
        if (this.accountId.equals("0000000000")) {
            this.accountId = "";
        }
        if (this.postalCode.length() == 9) {
            // A nine-character postal code is split 5 plus 4 with a hyphen, so "123456789" becomes
            // "12345-6789".
            this.postalCode = this.postalCode.substring(0, 5) + "-" + this.postalCode.substring(5, 9);
        }
    }



    public final boolean hasToken() {
        // A token counts only at two or more characters; a null, empty or one-character token
        // counts as none.
        return ((this.token != null && this.token.length() > 1) ? true : false);
    }


    public final boolean isPrimaryEnabled()
    {
        return settings.isPrimaryEnabled();
    }


    public final boolean isSecondaryEnabled()
    {
        return settings.isSecondaryEnabled();
    }


    public final void refreshSettings()
    {
        settings.refresh();
    }


    public final void saveSettings()
    {
        settings.save();
    }

}
