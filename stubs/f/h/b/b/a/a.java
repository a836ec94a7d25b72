package f.h.b.b.a;

/**
 * Stand-in for the ad SDK's ad error: a code and a message.
 */
public class a {
    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
