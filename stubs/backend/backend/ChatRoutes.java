// Part of the backend stand-in (see BackendServer): pharmacist chat and uploaded media. The simple customer chat
// (Customer/GetChat, Customer/SendChat) keeps one chat per customer in "customerchats" with its messages in
// "customerchatmessages"; the order / ask-pharmacist chat ("chat" with APIFor ReceiveChat, SendChat, ChatPicture)
// keeps its messages in "chatmessages", one conversation per customer and order (no order: the pharmacist, "1").
// Uploaded files (MediaUpload, chat pictures) are kept in "media" and served back at GET uploads/<id>/<file name>.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(BackendServer s) {
        Store db = s.store;

        s.route("Customer/GetChat", call -> customerChat(s, chat(db, call.str("CustomerId")), call.num("LastUpdatedTimeTicks", 0)));

        // Text, or the URL of an uploaded image / PDF; the reply carries the chat's messages after the sent tick.
        s.route("Customer/SendChat", call -> {
            JsonObject chat = chat(db, call.str("CustomerId"));
            JsonObject m = new JsonObject();
            m.addProperty("Id", String.valueOf(db.nextId("customerchatmessages", "Id")));
            m.addProperty("ChatId", BackendServer.text(chat, "ChatId"));
            m.addProperty("CustomerId", call.str("CustomerId"));
            for (String f : new String[]{"SenderId", "UserType", "MessageBody", "MessageType", "DeviceId", "PharmacyId", "OrderId", "parentChatId", "parentChatData"}) {
                m.addProperty(f, call.str(f));
            }
            m.addProperty("isFrom", Boolean.parseBoolean(call.str("isFrom", "true")));
            m.addProperty("CreatedOnUtc", PillRoutes.utc(new Date()));
            m.addProperty("UpdatedTicks", CatalogueRoutes.ticks());
            db.add("customerchatmessages", m);
            return customerChat(s, chat, call.num("LastUpdatedTimeTicks", 0));
        });

        // The conversation's messages (both ways) after the cursor (.NET ticks, "0" at first), and the next cursor.
        s.route("chat", "ReceiveChat", call -> {
            String customerId = call.str("SenderId");
            String activityId = call.str("ActivityId", "");
            long since = call.num("TimeStamp", 0);
            JsonArray list = new JsonArray();
            for (JsonObject m : db.rows("chatmessages", o -> activityId.equals(BackendServer.text(o, "ActivityId"))
                    && String.valueOf(customerId).equals(BackendServer.text(o, "CustomerId")))) {
                if (Long.parseLong(BackendServer.text(m, "MessageTimeInLong")) > since) {
                    JsonObject o = m.deepCopy();
                    o.remove("CustomerId");
                    list.add(o);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.add("ReceiveChats", list);
            out.addProperty("CurrentTimeStamp", String.valueOf(CatalogueRoutes.ticks()));
            return out;
        });

        // A message from the customer (text, or a picture already uploaded with ChatPicture: MediaId, ImagePath), or
        // from the pharmacist's side (UserType other than "Customer"), whose ReceiverId is the customer.
        // Senders read the new id as Id, the picture flow as HealthIssueId.
        s.route("chat", "SendChat", call -> {
            JsonObject m = new JsonObject();
            String id = String.valueOf(db.nextId("chatmessages", "Id"));
            long now = CatalogueRoutes.ticks();
            m.addProperty("Id", id);
            m.addProperty("CustomerId", call.str("Customer".equalsIgnoreCase(call.str("UserType")) ? "SenderId" : "ReceiverId"));
            m.addProperty("ActivityId", call.str("ActivityId", ""));
            for (String f : new String[]{"SenderId", "SenderName", "ReceiverId", "UserType", "MessageBody", "MessageType",
                    "ImagePath", "MediaId", "Option1Name", "Option2Value", "ParentMessageId"}) {
                m.addProperty(f, call.str(f));
            }
            m.addProperty("TimeStamp", PillRoutes.utc(new Date()));
            m.addProperty("MessageTimeInLong", String.valueOf(now));
            db.add("chatmessages", m);
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Sent");
            out.addProperty("Id", id);
            out.addProperty("HealthIssueId", id);
            return out;
        });

        // A chat picture (or other chat file) sent as Base64: stored as media; the reply gives its id and the address
        // it is served at. A SeoFilename without an extension is a JPEG picture.
        s.route("chat", "ChatPicture", call -> {
            String binary = call.str("ChatPictureBinary");
            if (binary == null || binary.isEmpty()) {
                return BackendServer.fail("No picture");
            }
            String name = call.str("SeoFilename", "chat");
            name = name.contains(".") ? name : name + ".jpg";
            JsonObject media = store(s, Base64.getMimeDecoder().decode(binary), name, call.str("MimeType", "image/jpg"), call.str("PictureType"));
            JsonObject out = new JsonObject();
            out.addProperty("Status", "Success");
            out.addProperty("Id", BackendServer.text(media, "Id"));
            out.addProperty("ImagePath", BackendServer.text(media, "URL"));
            return out;
        });

        // Multipart part "file" (pill photo, health record page, chat image or PDF, group icon, profile picture).
        s.route("MediaUpload", call -> {
            Map.Entry<String, byte[]> file = call.files.containsKey("file") ? Map.entry("file", call.files.get("file"))
                    : call.files.entrySet().stream().findFirst().orElse(null);
            if (file == null) {
                return BackendServer.fail("No file");
            }
            JsonObject media = store(s, file.getValue(), call.fileNames.get(file.getKey()), null, call.str("PictureType"));
            JsonObject response = new JsonObject();
            response.addProperty("URL", BackendServer.text(media, "URL"));
            response.addProperty("pictureId", BackendServer.text(media, "Id"));
            return BackendServer.ok(response);
        });

        // uploads/<id>/<file name>
        s.routePrefix("uploads/", call -> {
            JsonObject media = s.store.find("media", "Id", call.path.split("/")[1]);
            return media == null ? BackendServer.fail("No such file") : Base64.getDecoder().decode(BackendServer.text(media, "Data"));
        });
    }

    private static JsonObject store(BackendServer s, byte[] data, String fileName, String mimeType, String pictureType) {
        JsonObject media = new JsonObject();
        String id = String.valueOf(s.store.nextId("media", "Id"));
        media.addProperty("Id", id);
        media.addProperty("FileName", fileName);
        media.addProperty("MimeType", mimeType);
        media.addProperty("PictureType", pictureType);
        media.addProperty("URL", s.apiBase() + "uploads/" + id + (fileName == null ? ""
                : "/" + URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20")));
        media.addProperty("Data", Base64.getEncoder().encodeToString(data));
        s.store.add("media", media);
        return media;
    }

    /** The customer's chat, opened on first use. */
    private static JsonObject chat(Store db, String customerId) {
        JsonObject chat = db.find("customerchats", "CustomerId", customerId);
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("ChatId", String.valueOf(db.nextId("customerchats", "ChatId")));
            chat.addProperty("CustomerId", customerId);
            db.add("customerchats", chat);
        }
        return chat;
    }

    private static JsonObject customerChat(BackendServer s, JsonObject chat, long since) {
        JsonArray messages = new JsonArray();
        for (JsonObject m : s.store.where("customerchatmessages", "ChatId", BackendServer.text(chat, "ChatId"))) {
            if (Long.parseLong(BackendServer.text(m, "UpdatedTicks")) > since) {
                JsonObject o = m.deepCopy();
                o.remove("UpdatedTicks");
                messages.add(o);
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("ChatId", BackendServer.text(chat, "ChatId"));
        c.add("ChatMessages", messages);
        return CatalogueRoutes.syncReply("Chat", c, "LastUpdatedTimeTicks");
    }
}
