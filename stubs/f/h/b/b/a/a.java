package f.h.b.b.a;

/**
 * Stand-in for the ad SDK's ad error. Nothing reads its details here, so it carries none.
 */
public class a {
}
