// Stand-in for Forge's MinecraftForge: the game's event bus, calling an object's @SubscribeEvent methods
// by the event type of their one parameter.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new IEventBus() {
        private final Map<Class<?>, List<Consumer<Event>>> listeners = new HashMap<>();

        @Override
        public void register(Object target) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class)) {
                    listeners.computeIfAbsent(method.getParameterTypes()[0], type -> new ArrayList<>()).add(event -> {
                        try {
                            method.invoke(target, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
        }

        /** Calls the listeners of the event's class, then those of each superclass. */
        @Override
        public void post(Event event) {
            for (Class<?> type = event.getClass(); type != null; type = type.getSuperclass()) {
                listeners.getOrDefault(type, List.of()).forEach(listener -> listener.accept(event));
            }
        }
    };

    private MinecraftForge() {
    }
}
