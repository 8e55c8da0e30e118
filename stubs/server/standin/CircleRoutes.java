package standin;

/** Circles, ranks, circle messages and notices (issue 9). */
final class CircleRoutes {
    private CircleRoutes() {}

    static void register(StandInServer s) {
    }
}
