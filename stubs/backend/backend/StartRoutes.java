// Part of the backend stand-in (see BackendServer): the paths the app's start calls.
package backend;

import com.google.gson.JsonObject;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(BackendServer s) {
        // The splash records the installed version of each device; the app reads nothing back.
        s.route("VersionControl", call -> {
            JsonObject row = call.body().deepCopy();
            s.store.remove("versions", o -> call.str("DeviceId", "").equals(BackendServer.text(o, "DeviceId")));
            s.store.add("versions", row);
            return BackendServer.ok("Version saved");
        });
    }
}
