package unnamed;

/** Stand-in for the Wear API's client settings; c is the default. */
public final class fp1 {

    public static final fp1 c = new fp1();
}
