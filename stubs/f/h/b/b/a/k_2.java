package f.h.b.b.a;

/**
 * Stand-in for the ad SDK's load error: the ad error a load reports when no ad was loaded.
 */
public class k_2 extends a {
}
