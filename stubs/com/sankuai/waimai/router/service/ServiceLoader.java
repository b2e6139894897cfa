/*
 * Stand-in for the router library (com.sankuai.waimai.router), which is not served: services bound
 * by interface and key (generated/init/*Init.java call put), made with their no-argument
 * constructor, once for singletons and on each lookup otherwise.
 */
package com.sankuai.waimai.router.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceLoader<I> {
    private static final Map<Class<?>, ServiceLoader<?>> LOADERS = new HashMap<>();
    private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();
    private static boolean initDone;

    private final Map<String, Binding> bindings = new LinkedHashMap<>();

    private static final class Binding {
        final Class<?> implementClass;
        final boolean singleton;

        Binding(Class<?> implementClass, boolean singleton) {
            this.implementClass = implementClass;
            this.singleton = singleton;
        }
    }

    private ServiceLoader() {
    }

    /** Binds implementClass to interfaceClass under key; a later binding under the same key wins. */
    public static synchronized void put(Class<?> interfaceClass, String key, Class<?> implementClass,
                                        boolean singleton) {
        loader(interfaceClass).bindings.put(key, new Binding(implementClass, singleton));
    }

    @SuppressWarnings("unchecked")
    private static <I> ServiceLoader<I> loader(Class<I> interfaceClass) {
        ServiceLoader<?> loader = LOADERS.get(interfaceClass);
        if (loader == null) {
            loader = new ServiceLoader<I>();
            LOADERS.put(interfaceClass, loader);
        }
        return (ServiceLoader<I>) loader;
    }

    /**
     * The loader of the interface. The first call runs generated.ServiceLoaderInit.init() when
     * that class exists (it is where all the generated register() calls are gathered).
     */
    public static synchronized <I> ServiceLoader<I> load(Class<I> interfaceClass) {
        if (!initDone) {
            initDone = true;
            try {
                Class.forName("com.sankuai.waimai.router.generated.ServiceLoaderInit").getMethod("init").invoke(null);
            } catch (ClassNotFoundException e) {
                // No aggregator: the register() calls are made elsewhere.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return loader(interfaceClass);
    }

    /** The service under key, or null when none is bound. */
    @SuppressWarnings("unchecked")
    public <T extends I> T get(String key) {
        synchronized (ServiceLoader.class) {
            Binding binding = bindings.get(key);
            return binding == null ? null : (T) create(binding);
        }
    }

    /** One instance of each bound service, in binding order. */
    @SuppressWarnings("unchecked")
    public <T extends I> List<T> getAll() {
        synchronized (ServiceLoader.class) {
            List<T> services = new ArrayList<>();
            for (Binding binding : new ArrayList<>(bindings.values())) {
                services.add((T) create(binding));
            }
            return services;
        }
    }

    private static Object create(Binding binding) {
        Object instance = binding.singleton ? SINGLETONS.get(binding.implementClass) : null;
        if (instance == null) {
            try {
                instance = binding.implementClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot create " + binding.implementClass.getName(), e);
            }
            if (binding.singleton) {
                SINGLETONS.put(binding.implementClass, instance);
            }
        }
        return instance;
    }
}
