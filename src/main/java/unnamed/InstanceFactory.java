/*
 * Firebase component factory that builds a ComponentImpl from the ComponentDependency resolved out
 * of the container. A stateless shared INSTANCE is exposed for reuse.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Creates ComponentImpl.
 */
public final class InstanceFactory implements ComponentFactory {

    public static final InstanceFactory INSTANCE = new InstanceFactory();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new ComponentImpl(componentContainer.get(ComponentDependency.class));
    }
}
