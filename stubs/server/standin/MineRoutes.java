package standin;

/** The mine tab and its screens (issue 12). */
final class MineRoutes {
    private MineRoutes() {}

    static void register(StandInServer s) {
    }
}
