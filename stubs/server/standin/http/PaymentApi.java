package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import standin.Accounts;

/**
 * Stands in for the wallet / red-packet payment service the app server proxies under
 * {@code app/ylt/} (api/pocket/*, api/user/*, api/finance/*; the records list, api/pocket/list, is empty). No payment can be had here: every
 * wallet holds nothing and nothing can be put in, so every red packet is refused as unpaid and
 * no packet ever exists to be opened. The packet covers are the service's own settings.
 */
public class PaymentApi {
    public static final String PREFIX = "app/ylt/";

    private final JsonArray themes = new JsonArray();
    /** The transaction password each user has set. */
    private final Map<String, String> transPasswords = new HashMap<>();

    /** Offers a red-packet cover (id and greeting). */
    public synchronized void addTheme(int id, String title) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("title", title);
        t.addProperty("status", 1);
        themes.add(t);
    }

    /** Adds this service's paths to the API server; the caller is the owner of the access token. */
    public void routes(Http api, Accounts accounts) {
        api.signedInRoutes(accounts, PREFIX,
                new String[] {"api/pocket/pockettheme", "api/pocket/checkredpocket", "api/pocket/send", "api/user/settranspwd", "api/pocket/receive", "api/pocket/detail", "api/pocket/checkpocket", "api/finance/myfinance", "api/pocket/list"},
                new String[] {"total", "num", "pwd", "pwd_confirmation", "name", "walletid", "title", "type", "theme", "transid", "page"},
                this::handle);
    }

    /**
     * Answers one call of the service for the signed-in {@code user}, or null when the path is
     * not one of it.
     */
    public synchronized String handle(String path, String user, Map<String, String> params) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        switch (path.substring(PREFIX.length())) {
            case "api/pocket/pockettheme": {
                JsonObject r = ok();
                r.add("data", themes);
                return r.toString();
            }
            case "api/pocket/checkredpocket": {
                // the amount asked for is more than the wallet holds, which is always nothing
                JsonObject data = new JsonObject();
                data.addProperty("dcn_amount", 0);
                data.addProperty("transid", "");
                JsonObject r = error(4101, "insufficient balance");
                r.add("data", data);
                return r.toString();
            }
            case "api/pocket/send":
                return error(4102, transPasswords.containsKey(user)
                        ? "payment refused: insufficient balance" : "payment refused: no transaction password set").toString();
            case "api/user/settranspwd": {
                String pwd = params.get("pwd");
                if (pwd == null || pwd.isEmpty() || !pwd.equals(params.get("pwd_confirmation"))) {
                    return error(4103, "the passwords differ").toString();
                }
                transPasswords.put(user, pwd);
                return ok().toString();
            }
            case "api/pocket/receive":
            case "api/pocket/detail":
            case "api/pocket/checkpocket":
                return error(4104, "no such red packet").toString();
            case "api/finance/myfinance": {
                JsonObject data = new JsonObject();
                for (String k : new String[] {"income", "expend", "balance", "integral", "coupon"}) {
                    data.addProperty(k, 0);
                }
                JsonObject r = ok();
                r.add("data", data);
                return r.toString();
            }
            case "api/pocket/list": {
                // the user's red-packet records: none, as no packet is ever paid
                JsonObject pagination = new JsonObject();
                String page = params.getOrDefault("page", "0");
                for (String k : new String[] {"total", "count"}) pagination.addProperty(k, 0);
                pagination.addProperty("per_page", 20);
                pagination.addProperty("current_page", Integer.parseInt(page));
                pagination.addProperty("total_pages", Integer.parseInt(page));
                JsonObject data = new JsonObject();
                data.add("list", new JsonArray());
                data.add("pagination", pagination);
                JsonObject r = ok();
                r.add("data", data);
                return r.toString();
            }
            default:
                return null;
        }
    }

    private static JsonObject ok() {
        return Http.result(0, "");
    }

    private static JsonObject error(int code, String description) {
        return Http.result(code, description);
    }
}
