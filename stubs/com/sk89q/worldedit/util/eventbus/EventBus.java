// Stand-in for WorldEdit's EventBus: registers @Subscribe methods and posts events to every matching one.
package com.sk89q.worldedit.util.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private record Handler(Object listener, Method method) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1) {
                // Listeners are often anonymous classes, whose public methods are not accessible
                // from here without this.
                method.setAccessible(true);
                handlers.add(new Handler(listener, method));
            }
        }
    }

    public void post(Object event) {
        // Handlers run in registration order here, while WorldEdit orders them by Subscribe
        // priority.
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            }
            catch (InvocationTargetException exception) {
                // WorldEdit's bus logs a handler's exception and goes on, but this stub rethrows
                // it and ends the post.
                if (exception.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (exception.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(exception.getCause());
            }
            catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
