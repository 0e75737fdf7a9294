// Part of the backend stand-in (see BackendServer): registers every area's paths.
package backend;

final class Routes {
    private Routes() {
    }

    static void registerAll(BackendServer s) {
        StartRoutes.register(s);
        CatalogueRoutes.register(s);
        AccountRoutes.register(s);
        HomeRoutes.register(s);
        PillRoutes.register(s);
        HealthRoutes.register(s);
        ContentRoutes.register(s);
        ChatRoutes.register(s);
        StepRoutes.register(s);
        CartRoutes.register(s);
        OrderRoutes.register(s);
    }
}
