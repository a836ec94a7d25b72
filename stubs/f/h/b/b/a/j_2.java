package f.h.b.b.a;

/**
 * Stand-in for the ad SDK's full-screen content callback: b() when the ad is dismissed,
 * c(error) when it fails to show, e() when it is shown. No ad is ever shown here, so none is
 * called.
 */
public abstract class j_2 {
    public void b() {
    }

    public void c(a adError) {
    }

    public void e() {
    }
}
