package unnamed;

/** Stand-in for Play services' precondition checks. */
public final class t86 {

    public static <T> T g(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }

    public static void j(boolean state) {
        if (!state) throw new IllegalStateException();
    }
}
