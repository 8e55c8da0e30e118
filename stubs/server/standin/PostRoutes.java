package standin;

/** Posts, user home pages, post details (issue 10). */
final class PostRoutes {
    private PostRoutes() {}

    static void register(StandInServer s) {
    }
}
