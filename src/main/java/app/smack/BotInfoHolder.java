package app.smack;

/**
 * One directive of a SASL challenge, name="value" or name=token: getJid() is the directive's name,
 * getName() its value (quotes removed, escapes resolved).
 */
class BotInfoHolder {
    private final String jid;
    private final String name;

    BotInfoHolder(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    String getJid() {
        return jid;
    }

    String getName() {
        return name;
    }
}
