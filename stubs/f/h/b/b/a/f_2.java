package f.h.b.b.a;

/**
 * Stand-in for the ad SDK's ad request, which is not rebuilt here: a request carries nothing.
 */
public class f_2 {

    /**
     * Stand-in for the request builder; c() builds the request.
     */
    public static class a {
        public f_2 c() {
            return new f_2();
        }
    }
}
