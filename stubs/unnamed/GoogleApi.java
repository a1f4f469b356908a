package unnamed;

/** Stand-in for Play services' API client base: only its settings. */
public final class GoogleApi {

    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }
}
