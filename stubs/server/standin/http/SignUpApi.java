package standin.http;

import static standin.http.Http.q;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.Accounts;

/**
 * Stands in for the app service's sign-up (not the app's code; the calls of
 * AppConfigManager.getRequestIdBeforeSign / verifySMSCodeForSignUp / doRealSignUp):
 * GET app/register_user asks for a request id and sends a code by SMS (or e-mail) - here printed
 * to the server's output and kept in {@link #sent}; POST app/register_verify_smscode checks it;
 * POST app/register_user creates the account in {@link Accounts}. (CaptchaApi asks for a code the same way.)
 */
public final class SignUpApi {

    /** A sign-up in progress. */
    private static final class Request {
        final String phone;
        final String code;
        boolean verified;

        Request(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    private final Accounts accounts;
    private final Map<String, Request> requests = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The codes sent, as "phone-or-mail code", oldest first (what the user's phone receives). */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public SignUpApi(Accounts accounts) {
        this.accounts = accounts;
    }

    public void routes(Http api) {
        api.route("/app/register_user", call -> {
            if ("GET".equals(call.method())) request(call);
            else create(call);
        });
        api.route("/app/register_verify_smscode", call -> {
            Request r = requests.get(call.param("reqid", ""));
            if (r == null || !r.code.equals(call.param("smscode"))) {
                call.json(200, "{\"return_code\":1,\"description\":\"wrong code\"}");
                return;
            }
            r.verified = true;
            call.json(200, "{\"return_code\":0,\"description\":\"\"}");
        });
    }

    void request(Http.Call call) throws java.io.IOException {
        String phone = call.param("phonenumber", "");
        // accounts keep the full login key: country code and number
        String key = call.param("ccc", "") + call.param("nn", phone);
        if (phone.isEmpty()) {
            call.json(200, "{\"return_code\":2,\"description\":\"no phone number\"}");
            return;
        }
        if (accounts.find(phone) != null || accounts.find(key) != null) {
            call.json(200, "{\"return_code\":5,\"description\":\"sign_up_user_exist\"}");
            return;
        }
        String reqid = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        requests.put(reqid, new Request(key, code));
        String email = call.param("email", "");
        String to = email.isEmpty() ? phone : email;
        sent.add(to + " " + code);
        System.out.println("[standin] sign-up code for " + to + ": " + code);
        call.json(200, "{\"return_code\":0,\"description\":\"\",\"reqid\":" + q(reqid) + ",\"email\":" + q(email) + "}");
    }

    private void create(Http.Call call) throws java.io.IOException {
        Request r = requests.get(call.param("reqid", ""));
        if (r == null || !r.verified) {
            call.json(200, "{\"return_code\":3,\"description\":\"sign-up not verified\"}");
            return;
        }
        String username = call.param("username", "");
        if (username.isEmpty()) username = "u" + r.phone.replaceAll("\\D", "");
        // the password as the app sends it (its MD5), which the chat server's login takes
        if (accounts.add(username, call.param("pwd", ""), r.phone, call.param("nickname", username)) == null) {
            call.json(200, "{\"return_code\":5,\"description\":\"sign_up_user_exist\"}");
            return;
        }
        requests.remove(call.param("reqid"));
        System.out.println("[standin] signed up " + username + " (" + r.phone + ")");
        call.json(200, "{\"return_code\":0,\"description\":\"\"}");
    }
}
