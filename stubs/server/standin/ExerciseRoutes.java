package standin;

/** Exercises, PK and the mistake book (issue 5). */
final class ExerciseRoutes {
    private ExerciseRoutes() {}

    static void register(StandInServer s) {
    }
}
