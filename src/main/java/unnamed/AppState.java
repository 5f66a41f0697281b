package unnamed;

/**
 * Title of the route being planned, set when DrivingRouteController starts a route.
 */
public final class AppState {
    /**
     * Static, so one title is shared by every screen; it stays null until a route starts.
     */
    public static String routeTitle;
}
