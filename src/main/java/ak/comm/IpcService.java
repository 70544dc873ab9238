package ak.comm;

/**
 * The channel to the other app a screen is bound to: sends one key and value across.
 */
public interface IpcService {
    void communicateKV(String key, String value);
}
