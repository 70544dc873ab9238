package standin.http;

import static standin.http.Http.q;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.Accounts;

/**
 * Stands in for the app service's password reset (not the app's code; the calls of
 * AppConfigManager.getRequestAndSMSCodeForResetPwd / verifySMSCodeForResetPwd / doResetPwd and
 * ResetPasswordActivity): GET app/reset_pwd_req gives a request id; POST app/reset_pwd_req with it
 * and the phone sends a code by SMS - here printed and kept in {@link #sent}; POST
 * app/reset_pwd_check_smscode checks it; POST app/new_reset_pwd sets the new password (the app's
 * MD5 of it) in {@link Accounts}. POST app/reset_pwd_submit does the last two at once with the
 * typed password (the older screen).
 */
public final class ResetPwdApi {

    /** A reset in progress: the account once a code was sent for it. */
    private static final class Request {
        Accounts.Account account;
        String code;
        boolean verified;
    }

    private final Accounts accounts;
    private final Map<String, Request> requests = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The codes sent, as "phone code", oldest first (what the user's phone receives). */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public ResetPwdApi(Accounts accounts) {
        this.accounts = accounts;
    }

    public void routes(Http api) {
        api.route("/app/reset_pwd_req", call -> {
            if ("GET".equals(call.method())) {
                String reqid = UUID.randomUUID().toString();
                requests.put(reqid, new Request());
                call.json(200, "{\"return_code\":0,\"description\":\"\",\"reqid\":" + q(reqid) + "}");
            } else {
                sendCode(call);
            }
        });
        api.route("/app/reset_pwd_check_smscode", call -> {
            Request r = checked(call);
            if (r != null) call.json(200, answer(0, "", call.param("reqid")));
        });
        api.route("/app/new_reset_pwd", call -> {
            Request r = requests.get(call.param("reqid", ""));
            if (r == null || !r.verified) {
                call.json(200, answer(3, "reset not verified", call.param("reqid")));
                return;
            }
            setPassword(call, r, call.param("pwd", ""));
        });
        api.route("/app/reset_pwd_submit", call -> {
            Request r = checked(call);
            if (r != null) setPassword(call, r, call.param("password", ""));
        });
    }

    private void sendCode(Http.Call call) throws IOException {
        Request r = requests.get(call.param("reqid", ""));
        String phone = call.param("phonenumber", "");
        // accounts keep the full login key: country code and number
        Accounts.Account a = accounts.find(call.param("ccc", "") + call.param("nn", phone));
        if (a == null) a = accounts.find(phone);
        // the older screen (ResetPasswordActivity) sends a mainland number bare, others as "00" + country code + number
        if (a == null) a = accounts.find(phone.startsWith("00") ? phone.substring(2) : "86" + phone);
        if (r == null) {
            call.json(200, answer(1, "no such request", call.param("reqid")));
        } else if (a == null) {
            call.json(200, answer(4, "no account with this phone", call.param("reqid")));
        } else {
            r.account = a;
            r.code = String.format("%06d", random.nextInt(1_000_000));
            r.verified = false;
            sent.add(phone + " " + r.code);
            System.out.println("[standin] password reset code for " + phone + ": " + r.code);
            call.json(200, answer(0, "", call.param("reqid")));
        }
    }

    /** The request whose code this call gives right; otherwise answers the refusal and gives null. */
    private Request checked(Http.Call call) throws IOException {
        Request r = requests.get(call.param("reqid", ""));
        if (r == null || r.code == null || !r.code.equals(call.param("smscode"))) {
            call.json(200, answer(3, "wrong code", call.param("reqid"))); // 3: the app's failed verification
            return null;
        }
        r.verified = true;
        return r;
    }

    private void setPassword(Http.Call call, Request r, String password) throws IOException {
        if (password.isEmpty()) {
            call.json(200, answer(5, "no password", call.param("reqid")));
            return;
        }
        r.account.password = password;
        requests.remove(call.param("reqid"));
        System.out.println("[standin] password of " + r.account.username + " reset");
        call.json(200, answer(0, "", call.param("reqid")));
    }

    private static String answer(int code, String description, String reqid) {
        return "{\"return_code\":" + code + ",\"description\":" + q(description) + ",\"reqid\":" + q(reqid) + "}";
    }
}
