/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package mobi.velririo.thegioica;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mobi.velririo.thegioica.permission.C2D_MESSAGE";
    }
}
