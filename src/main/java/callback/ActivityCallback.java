package callback;

import com.uber.autodispose.AutoDisposeConverter;

/**
 * A screen whose lifecycle streams can be bound to, so they are disposed with it.
 */
public interface ActivityCallback {
    <X> AutoDisposeConverter<X> bindAutoDispose();
}
