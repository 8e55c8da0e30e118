package standin;

/** The one list of areas: each area registers its routes with one line here. */
final class Routes {
    private Routes() {}

    static void registerAll(StandInServer s) {
        FileRoutes.register(s);
        MediaRoutes.register(s);
        AccountRoutes.register(s);
        HomeRoutes.register(s);
        ExerciseRoutes.register(s);
        LearnRoutes.register(s);
        SpokenRoutes.register(s);
        QaRoutes.register(s);
        CircleRoutes.register(s);
        PostRoutes.register(s);
        ClassRoutes.register(s);
        MineRoutes.register(s);
    }
}
