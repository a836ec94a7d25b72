package f.h.b.b.a;

/**
 * Stand-in for the ad SDK's load error: an ad error that says why no ad was loaded.
 */
public class k_2 extends a {
    public k_2(int code, String message) {
        super(code, message);
    }
}
