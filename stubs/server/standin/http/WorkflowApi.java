/*
 * Keeps workflow definitions and started workflows in memory, both in insertion order; handle
 * sends each signed-in call to one private method by path, and those methods answer with JSON from
 * Http.result. define and handle are synchronized on the instance, so the maps, the id counter
 * (ids count up from 1001) and each workflow's turn change under one lock. A workflow waits for
 * approvers.get(turn): accept moves the turn on and ends the workflow as accepted after the last
 * approver, reject ends it, and forward puts the named user in the current approver's place.
 */
package standin.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Accounts;

/**
 * Stands in for the enterprise server's approval workflow service: the workflow definitions
 * (app/new_query_workflowdefine), starting a workflow (app/workflowcreate), the lists of one
 * user (app/workflowlist: processing, processed, created, cced), one workflow's details
 * (app/workflowquery) and an approver's decision (app/workflowoperatorprocess: accept, reject,
 * forward). The approver named in the form's "approvers" (one user, as the app shows a user field)
 * decides; one forwarded to decides in his place.
 */
public class WorkflowApi {
    private static final Gson GSON = new Gson();

    private final Map<String, JsonObject> definitions = new LinkedHashMap<>();
    private final Map<String, Workflow> workflows = new LinkedHashMap<>();
    private int lastId = 1000;

    /** One started workflow and its record of decisions. */
    static class Workflow {
        String id;
        String defineId;
        String author;
        String status = "processing";
        String approveType;
        JsonObject data;
        final List<String> approvers = new ArrayList<>();
        int turn;
        final List<Map<String, String>> opRecord = new ArrayList<>();
        long updateTime;

        /** A step of the record; {@code next} names who decides next (null once decided). */
        void record(String operator, String operate, String reason, String next) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("operator", operator);
            r.put("operate", operate);
            r.put("operatetime", String.valueOf(System.currentTimeMillis()));
            r.put("reason", reason);
            if (next != null) {
                r.put("nextoperator", next);
            }
            opRecord.add(r);
            updateTime = System.currentTimeMillis();
        }

        boolean awaits(String user) {
            return "processing".equals(status) && approvers.get(turn).equals(user);
        }

        boolean decidedBy(String user) {
            return opRecord.stream().anyMatch(r -> user.equals(r.get("operator")) && !"create".equals(r.get("operate")));
        }

        boolean copiedTo(String user) {
            JsonElement cc = data.get("cc");
            return cc != null && cc.isJsonArray() && cc.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(user));
        }
    }

    /** Adds a workflow definition (the JSON the app reads: id, name, fields, approvetype...). */
    public synchronized void define(String definitionJson) {
        JsonObject d = JsonParser.parseString(definitionJson).getAsJsonObject();
        definitions.put(d.get("id").getAsString(), d);
    }

    /** Adds this service's paths to the API server; the caller is the owner of the access token. */
    public void routes(Http api, Accounts accounts) {
        api.signedInRoutes(accounts, "",
                new String[] {"app/new_query_workflowdefine", "app/workflowcreate", "app/workflowlist", "app/workflowquery", "app/workflowoperatorprocess"},
                new String[] {"result_md5", "workflowdefineid", "data", "approvetype", "type", "firstworkflowid", "count", "workflowid", "operate", "reason", "nextoperator"},
                this::handle);
    }

    /**
     * Answers one call of this service for the signed-in {@code user}, or null when the path is
     * not one of it.
     */
    public synchronized String handle(String path, String user, Map<String, String> params) {
        switch (path) {
            case "app/new_query_workflowdefine":
                return definitions(params.get("result_md5"));
            case "app/workflowcreate":
                return create(user, params);
            case "app/workflowlist":
                return list(user, params);
            case "app/workflowquery":
                return query(user, params.get("workflowid"));
            case "app/workflowoperatorprocess":
                return operate(user, params);
            default:
                return null;
        }
    }

    private String definitions(String knownMd5) {
        JsonArray list = new JsonArray();
        definitions.values().forEach(list::add);
        String md5 = md5(list.toString());
        JsonObject r = ok();
        r.addProperty("result_md5", md5);
        r.addProperty("is_same", md5.equals(knownMd5));
        if (!md5.equals(knownMd5)) {
            r.add("workflowdefinelist", list);
        }
        return r.toString();
    }

    private String create(String user, Map<String, String> params) {
        JsonObject define = definitions.get(String.valueOf(params.get("workflowdefineid")));
        if (define == null) {
            return error(4001, "unknown workflow definition");
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(String.valueOf(params.get("data"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(4002, "the form data is not readable");
        }
        JsonElement approvers = data.get("approvers");
        if (approvers == null || !approvers.isJsonPrimitive() || approvers.getAsString().isEmpty()) {
            return error(4002, "no approver named");
        }
        Workflow w = new Workflow();
        w.id = String.valueOf(++lastId);
        w.defineId = define.get("id").getAsString();
        w.author = user;
        w.approveType = params.getOrDefault("approvetype", "serial");
        w.data = data;
        w.approvers.add(approvers.getAsString());
        w.record(user, "create", "", w.approvers.get(0));
        workflows.put(w.id, w);
        JsonObject r = ok();
        r.addProperty("id", w.id);
        return r.toString();
    }

    private String list(String user, Map<String, String> params) {
        String type = String.valueOf(params.get("type"));
        List<Workflow> found = new ArrayList<>();
        for (Workflow w : workflows.values()) {
            boolean mine;
            switch (type) {
                case "processing": mine = w.awaits(user); break;
                case "processed": mine = w.decidedBy(user); break;
                case "created": mine = user.equals(w.author); break;
                case "cced": mine = w.copiedTo(user); break;
                default: return error(4003, "unknown list type");
            }
            if (mine) {
                found.add(0, w); // newest first
            }
        }
        // a page starts after the last workflow of the page before
        String after = params.get("firstworkflowid");
        int from = 0;
        for (int i = 0; after != null && i < found.size(); i++) {
            if (found.get(i).id.equals(after)) {
                from = i + 1;
            }
        }
        int count = params.get("count") == null ? 10 : Integer.parseInt(params.get("count"));
        JsonArray page = new JsonArray();
        for (Workflow w : found.subList(from, Math.min(found.size(), from + count))) {
            JsonObject o = new JsonObject();
            o.addProperty("workflowid", w.id);
            o.addProperty("workflowdefineid", w.defineId);
            o.addProperty("author", w.author);
            o.addProperty("status", w.status);
            o.addProperty("updateTime", String.valueOf(w.updateTime));
            o.add("data", w.data);
            page.add(o);
        }
        JsonObject r = ok();
        r.addProperty("count", found.size());
        r.add("workflowlist", page);
        return r.toString();
    }

    private String query(String user, String id) {
        Workflow w = workflows.get(String.valueOf(id));
        if (w == null) {
            return error(4004, "no such workflow");
        }
        JsonObject o = new JsonObject();
        o.addProperty("workflowid", w.id);
        o.addProperty("workflowdefineid", w.defineId);
        o.addProperty("author", w.author);
        o.addProperty("status", w.status);
        o.addProperty("approvetype", w.approveType);
        o.addProperty("seqno", w.opRecord.size());
        o.add("data", w.data);
        o.add("opRecord", GSON.toJsonTree(w.opRecord));
        JsonObject r = ok();
        r.add("workflow", o);
        return r.toString();
    }

    private String operate(String user, Map<String, String> params) {
        Workflow w = workflows.get(String.valueOf(params.get("workflowid")));
        if (w == null) {
            return error(4004, "no such workflow");
        }
        if (!w.awaits(user)) {
            return error(4005, "this workflow does not wait for your decision");
        }
        String operate = String.valueOf(params.get("operate"));
        String next = null;
        switch (operate) {
            case "accept":
                w.turn++;
                if (w.turn == w.approvers.size()) {
                    w.status = "accepted";
                } else {
                    next = w.approvers.get(w.turn);
                }
                break;
            case "reject":
                w.status = "rejected";
                break;
            case "forward":
                next = params.get("nextoperator");
                if (next == null || next.isEmpty()) {
                    return error(4006, "no one to forward to");
                }
                w.approvers.set(w.turn, next);
                break;
            default:
                return error(4007, "unknown decision");
        }
        w.record(user, operate, params.getOrDefault("reason", ""), next);
        return ok().toString();
    }

    private static JsonObject ok() {
        return Http.result(0, "");
    }

    private static String error(int code, String description) {
        return Http.result(code, description).toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
