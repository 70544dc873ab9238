package event;

/**
 * Asks the contact screen to refresh; type 1 also reloads the group sections.
 */
public class RouteResolver {
    private final int type;

    public RouteResolver(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
