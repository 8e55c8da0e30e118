package standin;

/** Home tab, courses and payment (issue 4). */
final class HomeRoutes {
    private HomeRoutes() {}

    static void register(StandInServer s) {
    }
}
