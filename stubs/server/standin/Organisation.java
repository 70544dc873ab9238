package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the organisation database of the app's servers: the departments (a tree by parent
 * id, 0 above the top) and which accounts belong to which department, served to the app by the
 * API (app/getdepartments) and the chat server (department members, users' department ids).
 * Seeded from departments.txt beside this file.
 */
public final class Organisation {

    /** One department. */
    public static final class Department {
        public final long id;
        public final long parent;
        public final long priority;
        public final String name;
        final List<String> members = new ArrayList<>();

        Department(long id, long parent, long priority, String name) {
            this.id = id;
            this.parent = parent;
            this.priority = priority;
            this.name = name;
        }
    }

    public static final Path SEED = Paths.get("stubs", "server", "standin", "departments.txt");

    private final Map<Long, Department> byId = new ConcurrentHashMap<>();

    /** The departments of the seed file. */
    public static Organisation seeded() {
        try {
            return load(SEED);
        } catch (IOException e) {
            throw new IllegalStateException("no seed departments at " + SEED.toAbsolutePath(), e);
        }
    }

    /** Departments from lines "id parent priority name | member member ..."; '#' starts a comment. */
    public static Organisation load(Path file) throws IOException {
        Organisation o = new Organisation();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", 2);
            String[] f = parts[0].trim().split("\\s+", 4);
            Department d = new Department(Long.parseLong(f[0]), Long.parseLong(f[1]), Long.parseLong(f[2]), f[3]);
            if (parts.length > 1 && !parts[1].isBlank()) d.members.addAll(Arrays.asList(parts[1].trim().split("\\s+")));
            o.byId.put(d.id, d);
        }
        return o;
    }

    /** All departments. */
    public List<Department> all() {
        return new ArrayList<>(byId.values());
    }

    /** The departments right under this one (0: the top ones). */
    public List<Department> children(long id) {
        List<Department> list = new ArrayList<>();
        for (Department d : byId.values()) if (d.parent == id) list.add(d);
        return list;
    }

    /** The accounts right in this department. */
    public List<String> members(long id) {
        Department d = byId.get(id);
        return d == null ? new ArrayList<>() : new ArrayList<>(d.members);
    }

    /** The number of accounts in this department and the ones under it. */
    public long count(long id) {
        long n = members(id).size();
        for (Department d : children(id)) n += count(d.id);
        return n;
    }

    /** The department an account belongs to, 0 for none. */
    public long departmentOf(String username) {
        for (Department d : byId.values()) if (d.members.contains(username)) return d.id;
        return 0;
    }
}
