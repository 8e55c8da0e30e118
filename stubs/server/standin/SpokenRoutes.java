package standin;

/** Spoken-Japanese practice (issue 7). */
final class SpokenRoutes {
    private SpokenRoutes() {}

    static void register(StandInServer s) {
    }
}
