package unnamed;

/** Stand-in for Play services' precondition checks. */
public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static void checkState(boolean state) {
        if (!state) throw new IllegalStateException();
    }
}
