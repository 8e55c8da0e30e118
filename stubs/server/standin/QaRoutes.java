package standin;

/** Questions and answers, and search (issue 8). */
final class QaRoutes {
    private QaRoutes() {}

    static void register(StandInServer s) {
    }
}
