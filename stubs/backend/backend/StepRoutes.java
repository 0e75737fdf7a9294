// Part of the backend stand-in (see BackendServer): the step server (StepAppLinkTest/Prod). Joined users live in
// "stepusers", day-wise steps in "stepdays" (CustomerId, Day yyyy-MM-dd, StepsCount), groups in "stepgroups" (members
// by phone number), challenges of the three kinds in "challenges", goals in "stepgoals", manufacturer coupons in
// "steprewards" and defaults in "stepsettings"; totals, averages, ranks, reached steps and rewards are computed
// from the stored steps. Seed rows may give JoinedDaysAgo / DaysAgo / StartDaysAgo + DurationDays instead of
// dates, so that the seed stays current.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class StepRoutes {
    private StepRoutes() {
    }

    private static final DateTimeFormatter APP_DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final String NOT_MEMBER = "Invited User is not a memeber of StepApp";

    static void register(BackendServer s) {
        Store db = s.store;
        LocalDate today = LocalDate.now();
        for (JsonObject u : db.rows("stepusers", o -> o.has("JoinedDaysAgo") && !o.has("JoinedOn"))) {
            u.addProperty("JoinedOn", today.minusDays(u.get("JoinedDaysAgo").getAsLong()).toString());
        }
        for (JsonObject d : db.rows("stepdays", o -> o.has("DaysAgo") && !o.has("Day"))) {
            d.addProperty("Day", today.minusDays(d.get("DaysAgo").getAsLong()).toString());
        }
        for (JsonObject c : db.rows("challenges", o -> o.has("StartDaysAgo") && !o.has("StartDate"))) {
            LocalDate start = today.minusDays(c.get("StartDaysAgo").getAsLong());
            c.addProperty("StartDate", start + "T00:00:00");
            c.addProperty("EndDate", start.plusDays(c.get("DurationDays").getAsLong()) + "T00:00:00");
            c.addProperty("CreatedOnUtc", start + "T00:00:00");
        }

        // Joining the step programme: the reply is the user's step summary (the app treats "false" as a refusal).
        s.route("joinuser", call -> {
            String id = call.str("CustomerId");
            JsonObject u = db.find("stepusers", "CustomerId", id);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("CustomerId", id);
                u.addProperty("JoinedOn", day(call).toString());
                db.add("stepusers", u);
            }
            JsonObject account = db.find("users", "CustomerId", id);
            account = account != null ? account : db.find("users", "Id", id);
            u.addProperty("Username", call.str("Username", ContentRoutes.userName(db, id)));
            for (String f : new String[]{"PhoneNumber", "ProfilePicture"}) {
                String v = account == null ? null : BackendServer.text(account, f);
                if (v != null && !u.has(f)) {
                    u.addProperty(f, v);
                }
            }
            // The national averages group users by the country of their phone's calling code.
            String code = account == null ? "" : String.valueOf(BackendServer.text(account, "CountryCode"));
            if (!u.has("Country") && (code.endsWith("62") || code.endsWith("60"))) {
                u.addProperty("Country", code.endsWith("62") ? "Indonesia" : "Malaysia");
            }
            for (String f : new String[]{"DeviceType", "Version", "DeviceModel", "DeviceBrand", "DeviceVersion"}) {
                u.addProperty(f, call.str(f));
            }
            return profile(db, id, day(call));
        });

        s.route("checkuser", call -> {
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("IsJoined", db.find("stepusers", "CustomerId", call.str("CustomerId")) != null);
            return out;
        });

        s.route("getuserdata", call -> profile(db, call.str("CustomerId"), day(call)));

        // Day totals counted on the phone ("dd-MMM-yyyy"); a day keeps the higher of the stored and sent totals.
        s.route("AddUserStepCount", call -> {
            String id = call.str("CustomerId");
            if (db.find("stepusers", "CustomerId", id) == null) {
                return BackendServer.fail("Not joined");
            }
            JsonArray synced = new JsonArray();
            for (JsonElement e : BackendServer.array(BackendServer.field(call.body(), "DayWiseStepData"))) {
                JsonObject d = e.getAsJsonObject();
                LocalDate day = LocalDate.parse(BackendServer.text(d, "Day"), APP_DAY);
                int steps = (int) Double.parseDouble(BackendServer.text(d, "StepsCount"));
                setSteps(db, id, day, Math.max(steps, steps(db, id, day, day)));
                JsonObject o = new JsonObject();
                // The reply gives each day as a date-time (the app reads its yyyy-MM-dd part).
                o.addProperty("Day", day + "T00:00:00");
                o.addProperty("StepsCount", String.valueOf(steps(db, id, day, day)));
                o.addProperty("IsSynced", true);
                synced.add(o);
            }
            JsonObject sync = new JsonObject();
            sync.add("DayWiseStepData", synced);
            JsonObject response = new JsonObject();
            response.add("ProfileData", profile(db, id, day(call)));
            response.add("SyncResult", sync);
            return BackendServer.ok(response);
        });

        // The older screen adds the steps counted since its last upload to today's total.
        s.route("addsteps", call -> {
            String id = call.str("CustomerId");
            LocalDate day = day(call);
            setSteps(db, id, day, steps(db, id, day, day) + (int) call.num("StepsCount", 0));
            JsonObject out = profile(db, id, day);
            JsonArray challenges = new JsonArray();
            for (JsonObject c : db.rows("challenges", o -> true)) {
                JsonObject e = challenge(db, c, id, phone(db, call), day);
                if (e != null && e.get("IsParticipant").getAsBoolean() && e.get("IsActive").getAsBoolean()) {
                    challenges.add(e);
                }
            }
            out.add("UserChallenges", challenges);
            return out;
        });

        // The user's last seven days, oldest first.
        s.route("getlastweekleaderboarddata", call -> {
            String id = call.str("CustomerId");
            LocalDate day = day(call);
            JsonObject out = profile(db, id, day);
            JsonArray week = new JsonArray();
            for (int i = 6; i >= 0; i--) {
                JsonObject o = new JsonObject();
                o.addProperty("DateTime", day.minusDays(i) + "T00:00:00");
                o.addProperty("DailyCount", steps(db, id, day.minusDays(i), day.minusDays(i)));
                week.add(o);
            }
            out.add("LastWeekLeaderBoardData", week);
            return out;
        });

        // All joined users ranked by total steps: the first FilterId rows, and the rows around the user when the
        // user is below them.
        s.route("getleaderboarddata", call -> {
            String id = call.str("CustomerId");
            int top = (int) call.num("FilterId", 20);
            List<JsonObject> ranked = new ArrayList<>();
            for (JsonObject u : db.rows("stepusers", o -> true)) {
                JsonObject o = new JsonObject();
                String uid = BackendServer.text(u, "CustomerId");
                o.addProperty("CustomerId", uid);
                o.addProperty("UserName", BackendServer.text(u, "Username"));
                o.addProperty("TotalCount", String.valueOf(total(db, uid)));
                o.addProperty("ProfilePicture", BackendServer.text(u, "ProfilePicture"));
                ranked.add(o);
            }
            ranked.sort(Comparator.comparingInt((JsonObject o) -> -Integer.parseInt(o.get("TotalCount").getAsString()))
                    .thenComparing(o -> o.get("CustomerId").getAsString()));
            int mine = -1;
            for (int i = 0; i < ranked.size(); i++) {
                ranked.get(i).addProperty("Position", String.valueOf(i + 1));
                if (ranked.get(i).get("CustomerId").getAsString().equals(id)) {
                    mine = i;
                }
            }
            JsonArray leaders = new JsonArray();
            JsonArray nearest = new JsonArray();
            for (int i = 0; i < ranked.size(); i++) {
                if (i < top) {
                    leaders.add(ranked.get(i));
                } else if (mine >= top && Math.abs(i - mine) <= 2) {
                    nearest.add(ranked.get(i));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("CustomerId", id);
            out.addProperty("UserName", mine < 0 ? null : ranked.get(mine).get("UserName").getAsString());
            out.addProperty("Position", mine < 0 ? "0" : String.valueOf(mine + 1));
            out.addProperty("TotalCount", String.valueOf(total(db, id)));
            out.add("LeaderBoardData", leaders);
            out.add("NearestLeaderBoardData", nearest);
            return out;
        });

        s.route("User/GetStepsGoals", call -> {
            String type = call.str("ChallengeTypeId");
            JsonArray list = new JsonArray();
            db.where("stepgoals", "ChallengeTypeId", type).forEach(g -> list.add(g.deepCopy()));
            return BackendServer.ok(list);
        });

        // Coupons unlock at a number of total steps.
        s.route("GetManufacureRewards", call -> {
            int total = total(db, call.str("CustomerId"));
            JsonArray list = new JsonArray();
            for (JsonObject r : db.rows("steprewards", o -> true)) {
                JsonObject o = r.deepCopy();
                o.addProperty("ManufacureImage", CatalogueRoutes.media(s, BackendServer.text(r, "ManufacureImage")));
                for (JsonElement c : BackendServer.array(o.get("Coupons"))) {
                    c.getAsJsonObject().addProperty("IsEligible", total >= c.getAsJsonObject().get("Steps").getAsInt());
                }
                list.add(o);
            }
            JsonObject response = new JsonObject();
            response.add("ManufacureRewards", list);
            return BackendServer.ok(response);
        });

        // The rewards of the challenges the user (or the user's group) has reached.
        s.route("GetUserChallengeRewards", call -> {
            String id = call.str("CustomerId");
            JsonArray list = new JsonArray();
            for (JsonObject c : db.rows("challenges", o -> true)) {
                JsonObject e = challenge(db, c, id, phone(db, call), day(call));
                String reward = BackendServer.text(c, "Reward") != null ? BackendServer.text(c, "Reward") : BackendServer.text(c, "ChallengeReward");
                if (e != null && e.get("IsChallengeReached").getAsBoolean() && reward != null && !reward.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ChallengeId", BackendServer.text(c, "ChallengeId"));
                    o.addProperty("Reward", reward);
                    o.addProperty("RewardNote", BackendServer.text(c, "RewardNote") != null ? BackendServer.text(c, "RewardNote") : BackendServer.text(c, "ChallengeName"));
                    o.addProperty("DiscountId", BackendServer.text(c, "DiscountId"));
                    list.add(o);
                }
            }
            return BackendServer.ok(list);
        });

        // The challenges of one kind the user takes part in or is invited to (national: all of them).
        s.route("GetChallenges", call -> {
            String type = call.str("ChallengeType", "");
            JsonArray list = new JsonArray();
            for (JsonObject c : db.where("challenges", "ChallengeType", type)) {
                JsonObject e = challenge(db, c, call.str("CustomerId"), phone(db, call), day(call));
                if (e != null) {
                    list.add(e);
                }
            }
            return BackendServer.ok(list);
        });

        s.route("GetAllCustomerChallenges", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : db.rows("challenges", o -> true)) {
                JsonObject e = challenge(db, c, call.str("CustomerId"), phone(db, call), day(call));
                if (e != null && (e.get("IsParticipant").getAsBoolean() || e.get("IsUserLeft").getAsBoolean())) {
                    list.add(e);
                }
            }
            return BackendServer.ok(list);
        });

        s.route("GetChallengeDetails", call -> {
            JsonObject c = db.find("challenges", "ChallengeId", call.str("ChallengeId"));
            JsonObject e = c == null ? null : challenge(db, c, call.str("CustomerId"), phone(db, call), day(call));
            return e == null ? BackendServer.fail("No such challenge") : BackendServer.ok(e);
        });

        s.route("ChallengeCreate", call -> {
            String id = call.str("CustomerId");
            String type = call.str("ChallengeType", "");
            LocalDate start = day(call);
            JsonObject c = new JsonObject();
            c.addProperty("ChallengeName", call.str("ChallengeName"));
            c.addProperty("Description", call.str("Description", call.str("ChallengeName")));
            c.addProperty("ChallengeType", type);
            c.addProperty("TargetSteps", call.str("TargetSteps"));
            c.addProperty("ChallengeReward", call.str("ChallengeReward"));
            c.addProperty("RewardPoints", call.str("RewardPoints"));
            c.addProperty("StartDate", start + "T00:00:00");
            c.addProperty("EndDate", start.plusDays(setting(db, "ChallengeDays", 7)) + "T00:00:00");
            c.addProperty("CreatedOnUtc", ContentRoutes.time(new Date()));
            c.addProperty("CreatedBy", id);
            c.addProperty("IsDelete", false);
            if ("ONETOONECHALLENGE".equalsIgnoreCase(type)) {
                String invitedPhone = call.str("InvitedUser", "");
                JsonObject invited = null;
                for (JsonObject u : db.rows("stepusers", o -> samePhone(BackendServer.text(o, "PhoneNumber"), invitedPhone))) {
                    invited = u;
                }
                if (invited == null) {
                    return createFail(NOT_MEMBER);
                }
                if (BackendServer.text(invited, "CustomerId").equals(id)) {
                    return createFail("You cannot challenge yourself");
                }
                JsonArray participants = new JsonArray();
                participants.add(member(id, phone(db, call), true, true));
                participants.add(member(BackendServer.text(invited, "CustomerId"), BackendServer.text(invited, "PhoneNumber"), false, false));
                c.add("Participants", participants);
                c.addProperty("InvitedUser", invitedPhone);
            } else if ("SCHOOLBATTLE".equalsIgnoreCase(type)) {
                JsonObject own = db.find("stepgroups", "GroupId", call.str("OwnGroupId"));
                JsonObject other = db.find("stepgroups", "GroupId", call.str("ParticipantGroupId"));
                JsonObject me = own == null ? null : memberOf(own, id, phone(db, call));
                if (me == null || !me.get("IsAdmin").getAsBoolean()) {
                    return createFail("Only the group admin can start a battle");
                }
                if (other == null || other == own) {
                    return createFail("Choose another group to battle");
                }
                JsonArray groups = new JsonArray();
                groups.add(battleGroup(own, true));
                groups.add(battleGroup(other, false));
                c.add("ChallengeGroups", groups);
            } else {
                c.add("Participants", new JsonArray());
            }
            c.addProperty("ChallengeId", String.valueOf(db.nextId("challenges", "ChallengeId")));
            db.add("challenges", c);
            JsonObject r = new JsonObject();
            for (String f : new String[]{"ChallengeId", "ChallengeName", "Description", "StartDate", "EndDate", "TargetSteps",
                    "RewardPoints", "InvitedUser", "ChallengeType", "CreatedOnUtc"}) {
                r.addProperty(f, BackendServer.text(c, f));
            }
            r.addProperty("CustomerId", id);
            r.addProperty("IsAdmin", "true");
            r.addProperty("IsDelete", "false");
            r.addProperty("IsActive", "true");
            r.addProperty("Message", "Challenge created");
            return BackendServer.ok(r);
        });

        // Accept (IsParticipant true) or decline / leave: the user in a one-to-one or national challenge, the
        // user's group (GroupId) in a school battle.
        s.route("UserChallengeAccept", call -> {
            String id = call.str("CustomerId");
            JsonObject c = db.find("challenges", "ChallengeId", call.str("ChallengeId"));
            if (c == null) {
                return BackendServer.fail("No such challenge");
            }
            boolean join = Boolean.parseBoolean(call.str("IsParticipant", "false")) && !Boolean.parseBoolean(call.str("IsLeft", "false"));
            String type = BackendServer.text(c, "ChallengeType");
            if ("SCHOOLBATTLE".equalsIgnoreCase(type)) {
                JsonObject entry = null;
                for (JsonElement g : BackendServer.array(c.get("ChallengeGroups"))) {
                    if (g.getAsJsonObject().get("GroupId").getAsString().equals(call.str("GroupId"))) {
                        entry = g.getAsJsonObject();
                    }
                }
                JsonObject group = db.find("stepgroups", "GroupId", call.str("GroupId"));
                if (entry == null || group == null || memberOf(group, id, phone(db, call)) == null) {
                    return BackendServer.fail("Not a member of this group");
                }
                entry.addProperty("IsParticipant", join);
                entry.addProperty("IsUserLeft", !join);
            } else {
                JsonArray participants = BackendServer.array(c.get("Participants"));
                JsonObject mine = null;
                for (JsonElement p : participants) {
                    if (id != null && id.equals(BackendServer.text(p.getAsJsonObject(), "CustomerId"))) {
                        mine = p.getAsJsonObject();
                    }
                }
                if (mine == null && "ONETOONECHALLENGE".equalsIgnoreCase(type)) {
                    return BackendServer.fail("Not invited to this challenge");
                }
                if (mine == null) {
                    mine = member(id, phone(db, call), false, false);
                    participants.add(mine);
                    c.add("Participants", participants);
                }
                mine.addProperty("IsParticipant", join);
                mine.addProperty("IsUserLeft", !join);
            }
            return BackendServer.ok(challenge(db, c, id, phone(db, call), day(call)));
        });

        // Create (no GroupId) or edit a group; Participants are phone numbers (an edit adds the new ones).
        s.route("Group/GroupCreate", call -> {
            String id = call.str("CustomerId");
            String myPhone = phone(db, call);
            String groupId = call.str("GroupId", "");
            JsonObject g = groupId.isEmpty() || "0".equals(groupId) ? null : db.find("stepgroups", "GroupId", groupId);
            if (g == null && !groupId.isEmpty() && !"0".equals(groupId)) {
                return BackendServer.fail("No such group");
            }
            if (g == null) {
                g = new JsonObject();
                // The app keeps groups and challenges in one local table keyed by id alone: numbered apart.
                g.addProperty("GroupId", String.valueOf(Math.max(5001, db.nextId("stepgroups", "GroupId"))));
                g.addProperty("AdminCustomerId", id);
                g.addProperty("AdminPhone", myPhone);
                g.addProperty("IsDeleted", false);
                g.addProperty("CreatedOnUtc", ContentRoutes.time(new Date()));
                JsonArray members = new JsonArray();
                members.add(groupMember(id, myPhone, true));
                g.add("Members", members);
                db.add("stepgroups", g);
            } else {
                JsonObject me = memberOf(g, id, myPhone);
                if (me == null || !me.get("IsAdmin").getAsBoolean()) {
                    return BackendServer.fail("Only the group admin can edit the group");
                }
            }
            g.addProperty("GroupName", call.str("GroupName", BackendServer.text(g, "GroupName")));
            g.addProperty("GroupIconId", (int) call.num("GroupIconId", g.has("GroupIconId") ? g.get("GroupIconId").getAsInt() : 0));
            g.addProperty("GroupIconUrl", call.str("GroupIconUrl", BackendServer.text(g, "GroupIconUrl")));
            g.addProperty("GroupCategoryId", (int) call.num("GroupCategoryId", g.has("GroupCategoryId") ? g.get("GroupCategoryId").getAsInt() : 0));
            JsonArray members = g.getAsJsonArray("Members");
            for (JsonElement p : BackendServer.array(BackendServer.field(call.body(), "Participants"))) {
                String phone = p.getAsString();
                JsonObject m = memberOf(g, null, phone);
                if (m == null) {
                    members.add(groupMember(null, phone, false));
                } else {
                    m.addProperty("IsLeft", false);
                    m.addProperty("IsRemoved", false);
                }
            }
            g.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
            JsonObject r = new JsonObject();
            r.addProperty("GroupId", BackendServer.text(g, "GroupId"));
            r.addProperty("GroupName", BackendServer.text(g, "GroupName"));
            r.addProperty("GroupIconUrl", BackendServer.text(g, "GroupIconUrl"));
            r.addProperty("GroupIconId", g.get("GroupIconId").getAsInt());
            r.addProperty("GroupCategoryId", g.get("GroupCategoryId").getAsInt());
            r.addProperty("CustomerId", id);
            r.addProperty("IsLeft", false);
            JsonArray phones = new JsonArray();
            active(g).forEach(m -> phones.add(BackendServer.text(m, "PhoneNumber")));
            r.add("Participants", phones);
            return BackendServer.ok(r);
        });

        // All the user's groups (also those left, removed from or deleted), whatever TimeStampLong says: the app
        // takes an empty list as having no groups and clears its own copy.
        s.route("Group/GetAllGroups", call -> {
            String id = call.str("CustomerId");
            String myPhone = phone(db, call);
            JsonArray list = new JsonArray();
            for (JsonObject g : db.rows("stepgroups", o -> true)) {
                JsonObject me = memberOf(g, id, myPhone);
                if (me != null) {
                    JsonObject o = groupSummary(g);
                    o.addProperty("PhoneNumber", BackendServer.text(g, "AdminPhone"));
                    o.addProperty("IsDeleted", g.get("IsDeleted").getAsBoolean());
                    o.addProperty("IsLeft", me.get("IsLeft").getAsBoolean());
                    o.addProperty("IsRemoved", me.get("IsRemoved").getAsBoolean());
                    o.addProperty("IsAdmin", me.get("IsAdmin").getAsBoolean());
                    list.add(o);
                }
            }
            return CatalogueRoutes.syncReply("GroupList", list, "LastUpdatedTimeTicks");
        });

        // Opponents for a school battle: the groups the user is not in, whose name contains GroupName.
        s.route("GetGroups", call -> {
            String id = call.str("CustomerId");
            String myPhone = phone(db, call);
            String name = call.str("GroupName", "").toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (JsonObject g : db.rows("stepgroups", o -> !o.get("IsDeleted").getAsBoolean())) {
                JsonObject me = memberOf(g, id, myPhone);
                boolean in = me != null && !me.get("IsLeft").getAsBoolean() && !me.get("IsRemoved").getAsBoolean();
                if (!in && String.valueOf(BackendServer.text(g, "GroupName")).toLowerCase(Locale.ROOT).contains(name)) {
                    list.add(groupSummary(g));
                }
            }
            return BackendServer.ok(list);
        });

        // The members with their steps over the week (or month) up to Today.
        s.route("Group/GetGroupDetails", call -> {
            JsonObject g = db.find("stepgroups", "GroupId", call.str("GroupId"));
            if (g == null) {
                return BackendServer.fail("No such group");
            }
            LocalDate end = day(call);
            int days = "Month".equalsIgnoreCase(call.str("DetailsFor")) ? 30 : 7;
            LocalDate start = end.minusDays(days - 1);
            JsonArray list = new JsonArray();
            for (JsonObject m : active(g)) {
                String uid = memberId(db, m);
                JsonObject u = uid == null ? null : db.find("stepusers", "CustomerId", uid);
                int total = uid == null ? 0 : steps(db, uid, start, end);
                JsonObject o = new JsonObject();
                o.addProperty("GroupId", BackendServer.text(g, "GroupId"));
                o.addProperty("GroupName", BackendServer.text(g, "GroupName"));
                o.addProperty("CustomerId", uid);
                o.addProperty("PhoneNumber", BackendServer.text(m, "PhoneNumber"));
                o.addProperty("UserName", u == null ? null : BackendServer.text(u, "Username"));
                o.addProperty("ProfilePicture", u == null ? null : BackendServer.text(u, "ProfilePicture"));
                o.addProperty("IsAdmin", m.get("IsAdmin").getAsBoolean());
                o.addProperty("IsLeft", false);
                o.addProperty("IsRemoved", false);
                o.addProperty("TodayStepsCount", uid == null ? 0 : steps(db, uid, end, end));
                o.addProperty("TotalStepsCount", total);
                o.addProperty("AverageStepsCount", total / days);
                JsonArray daily = new JsonArray();
                for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                    JsonObject e = new JsonObject();
                    e.addProperty("Key", d.format(APP_DAY));
                    e.addProperty("Value", uid == null ? 0 : steps(db, uid, d, d));
                    daily.add(e);
                }
                o.add("DayWiseStepCount", daily);
                list.add(o);
            }
            return BackendServer.ok(list);
        });

        // The admin removes a member (PhoneNumber) from the group (GroupId).
        s.route("Group/RemoveParticipant", call -> {
            JsonObject g = db.find("stepgroups", "GroupId", call.str("GroupId"));
            JsonObject me = g == null ? null : memberOf(g, call.str("CustomerId"), null);
            JsonObject m = g == null ? null : memberOf(g, null, call.str("PhoneNumber"));
            if (me == null || !me.get("IsAdmin").getAsBoolean() || m == null || m == me) {
                return BackendServer.fail("Cannot remove this participant");
            }
            m.addProperty("IsRemoved", true);
            g.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("Response", "Participant removed");
            return out;
        });
    }

    /** The step summary the app keeps in its preferences (StepCounterModel). */
    private static JsonObject profile(Store db, String id, LocalDate today) {
        JsonObject u = db.find("stepusers", "CustomerId", id);
        LocalDate joined = u == null ? today : LocalDate.parse(BackendServer.text(u, "JoinedOn"));
        JsonObject o = new JsonObject();
        o.addProperty("DailyCount", steps(db, id, today, today));
        o.addProperty("TotalCount", total(db, id));
        o.addProperty("AverageCount", average(db, id, today));
        o.addProperty("IndonesianAvg", countryAverage(db, "Indonesia", today));
        o.addProperty("MalaysianAvg", countryAverage(db, "Malaysia", today));
        o.addProperty("Target", u != null && u.has("Target") ? u.get("Target").getAsInt() : setting(db, "DailyTarget", 10000));
        o.addProperty("JoinedDays", String.valueOf(ChronoUnit.DAYS.between(joined, today) + 1));
        o.addProperty("DateTime", ContentRoutes.time(new Date()));
        return o;
    }

    /** Total steps over the days since joining or the first counted day, whichever is earlier (today included). */
    private static int average(Store db, String id, LocalDate today) {
        JsonObject u = db.find("stepusers", "CustomerId", id);
        if (u == null) {
            return 0;
        }
        LocalDate first = LocalDate.parse(BackendServer.text(u, "JoinedOn"));
        for (JsonObject d : db.where("stepdays", "CustomerId", id)) {
            LocalDate day = LocalDate.parse(BackendServer.text(d, "Day"));
            first = day.isBefore(first) ? day : first;
        }
        return (int) (total(db, id) / Math.max(1, ChronoUnit.DAYS.between(first, today) + 1));
    }

    private static int countryAverage(Store db, String country, LocalDate today) {
        List<JsonObject> users = db.where("stepusers", "Country", country);
        int sum = 0;
        for (JsonObject u : users) {
            sum += average(db, BackendServer.text(u, "CustomerId"), today);
        }
        return users.isEmpty() ? 0 : sum / users.size();
    }

    private static int steps(Store db, String id, LocalDate from, LocalDate to) {
        int sum = 0;
        for (JsonObject d : db.where("stepdays", "CustomerId", id)) {
            LocalDate day = LocalDate.parse(BackendServer.text(d, "Day"));
            if (!day.isBefore(from) && !day.isAfter(to)) {
                sum += d.get("StepsCount").getAsInt();
            }
        }
        return sum;
    }

    private static int total(Store db, String id) {
        return steps(db, id, LocalDate.MIN, LocalDate.MAX);
    }

    private static void setSteps(Store db, String id, LocalDate day, int steps) {
        db.remove("stepdays", o -> String.valueOf(id).equals(BackendServer.text(o, "CustomerId")) && day.toString().equals(BackendServer.text(o, "Day")));
        JsonObject d = new JsonObject();
        d.addProperty("CustomerId", id);
        d.addProperty("Day", day.toString());
        d.addProperty("StepsCount", steps);
        db.add("stepdays", d);
    }

    private static int setting(Store db, String name, int fallback) {
        for (JsonObject o : db.rows("stepsettings", o -> o.has(name))) {
            return o.get(name).getAsInt();
        }
        return fallback;
    }

    /** The request's day ("Today", dd-MMM-yyyy), else the server's. */
    private static LocalDate day(BackendServer.Call call) {
        String today = call.str("Today");
        return today == null || today.isEmpty() ? LocalDate.now() : LocalDate.parse(today, APP_DAY);
    }

    /** The caller's phone number: sent, else the one stored when joining. */
    private static String phone(Store db, BackendServer.Call call) {
        String sent = call.str("PhoneNumber");
        if (sent != null && !sent.isEmpty()) {
            return sent;
        }
        JsonObject u = db.find("stepusers", "CustomerId", call.str("CustomerId"));
        return u == null ? null : BackendServer.text(u, "PhoneNumber");
    }

    /** Same number whatever its format: the last nine digits agree. */
    static boolean samePhone(String a, String b) {
        String x = a == null ? "" : a.replaceAll("[^0-9]", "");
        String y = b == null ? "" : b.replaceAll("[^0-9]", "");
        if (x.isEmpty() || y.isEmpty()) {
            return false;
        }
        return x.length() >= 9 && y.length() >= 9 ? x.substring(x.length() - 9).equals(y.substring(y.length() - 9)) : x.equals(y);
    }

    private static JsonObject member(String id, String phone, boolean joined, boolean admin) {
        JsonObject m = new JsonObject();
        m.addProperty("CustomerId", id);
        m.addProperty("PhoneNumber", phone);
        m.addProperty("IsParticipant", joined);
        m.addProperty("IsUserLeft", false);
        m.addProperty("IsAdmin", admin);
        return m;
    }

    private static JsonObject groupMember(String id, String phone, boolean admin) {
        JsonObject m = new JsonObject();
        m.addProperty("PhoneNumber", phone);
        m.addProperty("CustomerId", id);
        m.addProperty("IsAdmin", admin);
        m.addProperty("IsLeft", false);
        m.addProperty("IsRemoved", false);
        return m;
    }

    /** A group's member row for the customer id or phone number (null: not, and never, a member). */
    private static JsonObject memberOf(JsonObject g, String id, String phone) {
        for (JsonElement e : BackendServer.array(g.get("Members"))) {
            JsonObject m = e.getAsJsonObject();
            if ((id != null && id.equals(BackendServer.text(m, "CustomerId"))) || samePhone(phone, BackendServer.text(m, "PhoneNumber"))) {
                return m;
            }
        }
        return null;
    }

    private static List<JsonObject> active(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : BackendServer.array(g.get("Members"))) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("IsLeft").getAsBoolean() && !m.get("IsRemoved").getAsBoolean()) {
                out.add(m);
            }
        }
        return out;
    }

    /** A member's customer id: stored, else the joined user with that phone number. */
    private static String memberId(Store db, JsonObject m) {
        String id = BackendServer.text(m, "CustomerId");
        if (id != null) {
            return id;
        }
        for (JsonObject u : db.rows("stepusers", o -> samePhone(BackendServer.text(o, "PhoneNumber"), BackendServer.text(m, "PhoneNumber")))) {
            return BackendServer.text(u, "CustomerId");
        }
        return null;
    }

    private static JsonObject groupSummary(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("GroupId", BackendServer.text(g, "GroupId"));
        o.addProperty("GroupName", BackendServer.text(g, "GroupName"));
        o.addProperty("GroupIconId", g.has("GroupIconId") ? g.get("GroupIconId").getAsInt() : 0);
        o.addProperty("GroupIconUrl", BackendServer.text(g, "GroupIconUrl"));
        o.addProperty("GroupCategoryId", g.has("GroupCategoryId") ? g.get("GroupCategoryId").getAsInt() : 0);
        o.addProperty("ParticipantCount", active(g).size());
        return o;
    }

    private static JsonObject battleGroup(JsonObject g, boolean admin) {
        JsonObject o = new JsonObject();
        o.addProperty("GroupId", BackendServer.text(g, "GroupId"));
        o.addProperty("IsAdmin", admin);
        o.addProperty("IsParticipant", admin);
        o.addProperty("IsUserLeft", false);
        return o;
    }

    private static JsonObject createFail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Message", message);
        JsonObject out = new JsonObject();
        out.addProperty("Status", "Fail");
        out.add("Response", r);
        return out;
    }

    /**
     * A challenge as the given user sees it (ChallengeEntity), with reached steps counted from its start to today
     * (or its end); null when the user has no part in it (national challenges are open to all).
     */
    private static JsonObject challenge(Store db, JsonObject c, String id, String phone, LocalDate today) {
        String type = String.valueOf(BackendServer.text(c, "ChallengeType"));
        LocalDate start = LocalDate.parse(BackendServer.text(c, "StartDate").substring(0, 10));
        LocalDate end = LocalDate.parse(BackendServer.text(c, "EndDate").substring(0, 10));
        LocalDate upTo = today.isBefore(end) ? today : end;
        int target = Integer.parseInt(BackendServer.text(c, "TargetSteps"));
        JsonObject o = new JsonObject();
        for (String f : new String[]{"ChallengeId", "ChallengeName", "Description", "ChallengeType", "TargetSteps", "StartDate",
                "EndDate", "CreatedOnUtc", "CreatedBy", "PictureUrl", "ChallengeReward", "Reward", "RewardNote", "DiscountId"}) {
            o.addProperty(f, BackendServer.text(c, f));
        }
        o.addProperty("DisplayOrder", c.has("DisplayOrder") ? c.get("DisplayOrder").getAsInt() : 0);
        o.addProperty("IsDelete", c.has("IsDelete") && c.get("IsDelete").getAsBoolean());
        o.addProperty("IsActive", !today.isBefore(start) && !today.isAfter(end));
        o.addProperty("IsAdmin", String.valueOf(id).equals(BackendServer.text(c, "CreatedBy")));
        boolean joined = false;
        boolean left = false;
        int reached = 0;
        if ("SCHOOLBATTLE".equalsIgnoreCase(type)) {
            JsonArray groups = new JsonArray();
            boolean mine = false;
            for (JsonElement e : BackendServer.array(c.get("ChallengeGroups"))) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject g = db.find("stepgroups", "GroupId", BackendServer.text(entry, "GroupId"));
                if (g == null) {
                    continue;
                }
                int groupSteps = 0;
                for (JsonObject m : active(g)) {
                    String uid = memberId(db, m);
                    groupSteps += uid == null ? 0 : steps(db, uid, start, upTo);
                }
                JsonObject ge = groupSummary(g);
                ge.addProperty("ChallengeId", BackendServer.text(c, "ChallengeId"));
                ge.addProperty("IsAdmin", entry.get("IsAdmin").getAsBoolean());
                ge.addProperty("IsParticipant", entry.get("IsParticipant").getAsBoolean());
                ge.addProperty("IsUserLeft", entry.get("IsUserLeft").getAsBoolean());
                ge.addProperty("ReachedStepsCount", groupSteps);
                ge.addProperty("IsChallengeReached", entry.get("IsParticipant").getAsBoolean() && groupSteps >= target);
                JsonObject me = memberOf(g, id, phone);
                if (me != null && !me.get("IsLeft").getAsBoolean() && !me.get("IsRemoved").getAsBoolean()) {
                    mine = true;
                    joined = entry.get("IsParticipant").getAsBoolean();
                    left = entry.get("IsUserLeft").getAsBoolean();
                    reached = groupSteps;
                    o.addProperty("IsAdmin", entry.get("IsAdmin").getAsBoolean() && me.get("IsAdmin").getAsBoolean());
                }
                groups.add(ge);
            }
            if (!mine) {
                return null;
            }
            o.add("ChallengeGroups", groups);
            o.addProperty("ParticipantCount", groups.size());
        } else {
            List<JsonObject> people = new ArrayList<>();
            boolean mine = "NATIONALCHALLENGE".equalsIgnoreCase(type);
            for (JsonElement e : BackendServer.array(c.get("Participants"))) {
                JsonObject p = e.getAsJsonObject();
                String uid = BackendServer.text(p, "CustomerId");
                JsonObject u = db.find("stepusers", "CustomerId", uid);
                int steps = steps(db, uid, start, upTo);
                JsonObject pe = new JsonObject();
                pe.addProperty("CustomerId", uid);
                pe.addProperty("Name", u == null ? BackendServer.text(p, "PhoneNumber") : BackendServer.text(u, "Username"));
                pe.addProperty("PhoneNumber", u == null ? BackendServer.text(p, "PhoneNumber") : BackendServer.text(u, "PhoneNumber"));
                pe.addProperty("ProfilePicture", u == null ? null : BackendServer.text(u, "ProfilePicture"));
                pe.addProperty("ReachedStepsCount", String.valueOf(steps));
                pe.addProperty("IsParticipant", p.get("IsParticipant").getAsBoolean());
                pe.addProperty("IsUserLeft", p.get("IsUserLeft").getAsBoolean());
                pe.addProperty("IsAdmin", p.has("IsAdmin") && p.get("IsAdmin").getAsBoolean());
                pe.addProperty("IsChallengeReached", p.get("IsParticipant").getAsBoolean() && steps >= target);
                if (String.valueOf(id).equals(uid)) {
                    mine = true;
                    joined = p.get("IsParticipant").getAsBoolean();
                    left = p.get("IsUserLeft").getAsBoolean();
                    reached = steps;
                }
                people.add(pe);
            }
            if (!mine) {
                return null;
            }
            List<JsonObject> ranked = new ArrayList<>();
            for (JsonObject p : people) {
                if (p.get("IsParticipant").getAsBoolean()) {
                    ranked.add(p);
                }
            }
            ranked.sort(Comparator.comparingInt((JsonObject p) -> -Integer.parseInt(p.get("ReachedStepsCount").getAsString())));
            for (int i = 0; i < ranked.size(); i++) {
                ranked.get(i).addProperty("Rank", String.valueOf(i + 1));
                if (ranked.get(i).get("CustomerId").getAsString().equals(id)) {
                    o.add("MyRank", ranked.get(i).deepCopy());
                }
            }
            JsonArray list = new JsonArray();
            ("NATIONALCHALLENGE".equalsIgnoreCase(type) ? ranked : people).forEach(list::add);
            o.add("Participants", list);
            o.addProperty("ParticipantCount", ranked.size());
        }
        o.addProperty("IsParticipant", joined);
        o.addProperty("IsUserLeft", left);
        o.addProperty("ReachedStepsCount", String.valueOf(reached));
        o.addProperty("IsChallengeReached", joined && reached >= target);
        return o;
    }
}
