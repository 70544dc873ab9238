package standin.http;

import static standin.http.Http.q;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the app service's captcha check before an SMS and for the captcha provider's
 * widget (not the app's code; the calls of CaptchaSmsRequester and CaptchaFlowManager):
 * POST app/captcha_precheck opens a captcha session and answers that a captcha is required, with
 * one provider ("turnstile") and its site key; {@link #solve} gives the token the provider's
 * widget hands its page once a person has solved it; POST app/register_user_v2 asks for a sign-up
 * code as GET app/register_user does, once its captcha_sessionid and captcha_ext.ticket are a
 * solved session and its token (each session is used once).
 */
public final class CaptchaApi {

    private final SignUpApi signUp;
    /** Open sessions: their token once solved, "" before. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The sessions opened, oldest first (the page each is shown on). */
    public final List<String> opened = new CopyOnWriteArrayList<>();

    public CaptchaApi(SignUpApi signUp) {
        this.signUp = signUp;
    }

    public void routes(Http api) {
        api.route("/app/captcha_precheck", call -> {
            if (call.param("phonenumber", "").isEmpty()) {
                call.json(200, "{\"return_code\":2,\"description\":\"no phone number\"}");
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, "");
            opened.add(session);
            call.json(200, "{\"return_code\":0,\"description\":\"\",\"captcha_action\":\"required\",\"captcha_sessionid\":" + q(session)
                    + ",\"captcha_providers\":[{\"provider\":\"turnstile\",\"captcha_ext\":{\"sitekey\":\"standin-site-key\",\"page_url\":\"\"}}]}");
        });
        api.route("/app/register_user_v2", call -> {
            if (passed(call)) signUp.request(call);
            else call.json(200, "{\"return_code\":6,\"description\":\"captcha not passed\"}");
        });
    }

    /** The token a person gets by solving the captcha of this session. */
    public String solve(String session) {
        String token = UUID.randomUUID().toString();
        return sessions.replace(session, "", token) ? token : null;
    }

    private boolean passed(Http.Call call) throws IOException {
        String session = call.param("captcha_sessionid", "");
        JsonElement ticket = JsonParser.parseString(call.param("captcha_ext", "{}")).getAsJsonObject().get("ticket");
        String token = sessions.get(session);
        if (token == null || token.isEmpty() || ticket == null || !token.equals(ticket.getAsString())) return false;
        sessions.remove(session);
        return true;
    }
}
