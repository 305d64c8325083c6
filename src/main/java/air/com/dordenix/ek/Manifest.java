/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission as a constant.
 */
package air.com.dordenix.ek;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "air.com.dordenix.ek.permission.C2D_MESSAGE";
    }
}
