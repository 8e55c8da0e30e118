package standin;

/** Class circles: check-ins, tasks, members, resources (issue 11). */
final class ClassRoutes {
    private ClassRoutes() {}

    static void register(StandInServer s) {
    }
}
