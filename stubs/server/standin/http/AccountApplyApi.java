package standin.http;

import static standin.http.Http.q;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app service's account applications (not the app's code; the calls of
 * AccountApplyPresenterImpl and QueryApplyPresenterImpl): GET app/applyuser?phonenumber= gives a
 * request id and sends a code by SMS - printed and kept in {@link #sent}; POST app/applyuser
 * (multipart: reqid, smscode, password, name, sex, group, id_card, remark and the three
 * "Filedata" images) files the application once the code is right; GET
 * app/queryapplyuserrequest?phonenumber=&id_card= lists the applications of that phone and ID
 * number ("applying" until someone reviews them).
 */
public final class AccountApplyApi {

    /** One application as the query lists it. */
    public static final class Application {
        public final String phone;
        public final String idCard;
        public final String name;
        public final int images;
        public final long requestTimestamp = System.currentTimeMillis();
        public String status = "applying";
        public String suggest = "";

        Application(String phone, String idCard, String name, int images) {
            this.phone = phone;
            this.idCard = idCard;
            this.name = name;
            this.images = images;
        }
    }

    private final Map<String, String[]> requests = new ConcurrentHashMap<>(); // reqid -> {phone, code}
    private final SecureRandom random = new SecureRandom();
    /** The codes sent, as "phone code", oldest first. */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    public final List<Application> applications = new CopyOnWriteArrayList<>();

    public void routes(Http api) {
        api.route("/app/applyuser", call -> {
            if ("GET".equals(call.method())) sendCode(call);
            else apply(call);
        });
        api.route("/app/queryapplyuserrequest", call -> {
            StringBuilder items = new StringBuilder();
            for (Application a : applications) {
                if (!a.phone.equals(call.param("phonenumber")) || !a.idCard.equals(call.param("id_card"))) continue;
                if (items.length() > 0) items.append(',');
                items.append("{\"name\":").append(q(a.name)).append(",\"status\":").append(q(a.status))
                        .append(",\"requestTimestamp\":").append(a.requestTimestamp).append(",\"suggest\":").append(q(a.suggest)).append('}');
            }
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"applyItems\":[" + items + "]}");
        });
    }

    private void sendCode(Http.Call call) throws IOException {
        String phone = call.param("phonenumber", "");
        if (phone.isEmpty()) {
            call.json(200, "{\"return_code\":2,\"description\":\"no phone number\",\"reqid\":\"\"}");
            return;
        }
        String reqid = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        requests.put(reqid, new String[] {phone, code});
        sent.add(phone + " " + code);
        System.out.println("[standin] account application code for " + phone + ": " + code);
        call.json(200, "{\"return_code\":0,\"description\":\"\",\"reqid\":" + q(reqid) + "}");
    }

    private void apply(Http.Call call) throws IOException {
        Map<String, String> fields = new java.util.HashMap<>();
        int images = 0;
        for (Object[] part : ComplaintApi.parts(call)) {
            if ("Filedata".equals(part[0])) images++;
            else fields.put((String) part[0], new String((byte[]) part[1], StandardCharsets.UTF_8));
        }
        String[] r = requests.get(fields.getOrDefault("reqid", ""));
        if (r == null || !r[1].equals(fields.get("smscode"))) {
            call.json(200, "{\"return_code\":1,\"description\":\"wrong code\"}");
            return;
        }
        if (images < 3) {
            call.json(200, "{\"return_code\":3,\"description\":\"images missing\"}");
            return;
        }
        requests.remove(fields.get("reqid"));
        applications.add(new Application(r[0], fields.getOrDefault("id_card", ""), fields.getOrDefault("name", ""), images));
        System.out.println("[standin] account application of " + fields.get("name") + " (" + r[0] + ")");
        call.json(200, "{\"return_code\":0,\"description\":\"\"}");
    }
}
