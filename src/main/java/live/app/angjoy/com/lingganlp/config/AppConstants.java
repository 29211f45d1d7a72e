/*
 * Screen size and density held in static fields, zero until set.
 */
package live.app.angjoy.com.lingganlp.config;

/** Screen metrics, taken at the splash. */
public class AppConstants {
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
}
