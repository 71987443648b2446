/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package az.myapps.monde;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="az.myapps.monde.permission.C2D_MESSAGE";
    }
}
