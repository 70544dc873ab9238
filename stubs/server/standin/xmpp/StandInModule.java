package standin.xmpp;

import java.util.List;

import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;

/**
 * Stands in for what the modules of the app's chat server have in common: a name, version "1",
 * the server they run in (once Vysper initialises them) and the app IQs they answer, which a
 * module lists on {@link #answers} in its constructor.
 */
abstract class StandInModule extends DefaultModule {

    private final String name;
    /** The app IQs the module answers. */
    protected final AppIq answers = new AppIq();
    /** The server the module runs in, from its initialisation on. */
    protected ServerRuntimeContext context;

    protected StandInModule(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public void initialize(ServerRuntimeContext serverRuntimeContext) {
        context = serverRuntimeContext;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.addAll(answers.dictionaries());
    }
}
