package standin;

/** Learn tab, lessons, course videos (issue 6). */
final class LearnRoutes {
    private LearnRoutes() {}

    static void register(StandInServer s) {
    }
}
