/*
 * Checks the X-Access-Token of a report sent to app/usercomplain, then reads its multipart parts.
 * Each "FileData" part is kept in memory under a random .jpg name. The other parts fill a
 * ComplaintsModule.Complaint, with the target cut at "@". The complaint is added to the chat
 * server's complaints only when it has a target and a type. app/complainimage serves the kept
 * images back by name.
 */
package standin.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Accounts;
import standin.xmpp.ComplaintsModule;
import standin.xmpp.XmppStandIn;

/**
 * Stands in for the enterprise server's complaint (report) intake: app/usercomplain takes a
 * signed-in user's report of a user or a group (multipart: the fields target_type, target_id,
 * complain_type, content, and the images as "FileData" parts) and files it with the chat
 * server's complaints (standin.xmpp.ComplaintsModule), where the app lists it; the images are
 * served back at app/complainimage?name=.
 */
public final class ComplaintApi {

    private final Accounts accounts;
    private final ComplaintsModule complaints;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public ComplaintApi(Accounts accounts, XmppStandIn chat) {
        this.accounts = accounts;
        this.complaints = chat.server().getServerRuntimeContext().getModule(ComplaintsModule.class);
    }

    public void routes(Http api) {
        api.route("/app/usercomplain", call -> {
            Accounts.Account me = accounts.checkToken(call.header("X-Access-Token"));
            if (me == null) {
                call.json(401, "{\"return_code\":401,\"description\":\"not signed in\"}");
                return;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            ComplaintsModule.Complaint c = new ComplaintsModule.Complaint();
            for (Object[] part : parts(call)) {
                if ("FileData".equals(part[0])) {
                    String name = UUID.randomUUID() + ".jpg";
                    images.put(name, (byte[]) part[1]);
                    c.images.add(name);
                } else {
                    fields.put((String) part[0], new String((byte[]) part[1], StandardCharsets.UTF_8));
                }
            }
            c.complainer = me.username;
            c.targetType = fields.getOrDefault("target_type", "");
            c.target = fields.getOrDefault("target_id", "").split("@")[0];
            c.type = fields.getOrDefault("complain_type", "");
            c.content = fields.getOrDefault("content", "");
            c.phone = me.phone;
            if (c.target.isEmpty() || c.type.isEmpty()) {
                call.json(200, "{\"return_code\":1,\"description\":\"no target or type\"}");
                return;
            }
            complaints.add(c);
            System.out.println("[api] complaint " + c.id + " of " + me.username + " about " + c.targetType + " " + c.target);
            call.json(200, "{\"return_code\":0,\"description\":\"ok\"}");
        });
        api.route("/app/complainimage", call -> {
            byte[] image = images.get(call.param("name", ""));
            if (image == null) call.json(404, "{\"return_code\":404,\"description\":\"not found\"}");
            else call.send(200, "image/jpeg", image);
        });
    }

    /** The parts of a multipart body: {name, content bytes}. */
    static List<Object[]> parts(Http.Call call) throws IOException {
        List<Object[]> out = new java.util.ArrayList<>();
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return out;
        String body = new String(call.body(), StandardCharsets.ISO_8859_1);
        String delim = "--" + type.substring(b + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            out.add(new Object[]{part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1)});
        }
        return out;
    }
}
