// Stand-in for the host IDE's platform: the registry of extension points and their extensions, filled by the start from the
// descriptors: an extension point is declared with an interface (each extension names its class with
// implementation="...") or with a bean class (the extension's attributes fill the bean's fields).
package com.intellij.openapi.extensions.impl;

import com.intellij.openapi.extensions.PluginDescriptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExtensionsAreaImpl {
  private static final ExtensionsAreaImpl ourInstance = new ExtensionsAreaImpl();
  private final Map<String, ExtensionPointImpl<?>> myPoints = new ConcurrentHashMap<>();

  public static ExtensionsAreaImpl getInstance() { return ourInstance; }

  /** Declares a point; a point used before it is declared keeps the extensions it already has. */
  public ExtensionPointImpl<?> registerExtensionPoint(String name, String className, boolean bean, PluginDescriptor plugin) {
    ExtensionPointImpl<?> point = myPoints.computeIfAbsent(name, ExtensionPointImpl::new);
    point.declare(className, bean, plugin);
    return point;
  }

  /** Whether a descriptor declares the point. */
  public boolean hasExtensionPoint(String name) {
    com.intellij.ide.plugins.PluginManagerCore.ensureLoaded();
    ExtensionPointImpl<?> point = myPoints.get(name);
    return point != null && point.isDeclared();
  }

  @SuppressWarnings("unchecked")
  public <T> ExtensionPointImpl<T> getExtensionPoint(String name) {
    // An unknown name gives a new, undeclared point here; the platform throws
    // IllegalArgumentException.
    return (ExtensionPointImpl<T>)myPoints.computeIfAbsent(name, ExtensionPointImpl::new);
  }

  public static ClassLoader classLoader(PluginDescriptor plugin) {
    ClassLoader loader = plugin == null ? null : plugin.getPluginClassLoader();
    if (loader == null) loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : ExtensionsAreaImpl.class.getClassLoader();
  }

  @SuppressWarnings("unchecked")
  public static <T> Class<T> findClass(String className, PluginDescriptor plugin) throws ClassNotFoundException {
    if (className == null || className.isEmpty()) throw new ClassNotFoundException("no class named");
    return (Class<T>)Class.forName(className.trim(), true, classLoader(plugin));
  }

  /** Creates the class's instance: its constructor with the given arguments' types (or none), or a singleton INSTANCE field. */
  @SuppressWarnings("unchecked")
  public static <T> T instantiate(String className, PluginDescriptor plugin, Object... args) {
    try {
      Class<T> aClass = findClass(className, plugin);
      return instantiate(aClass, args);
    }
    catch (ClassNotFoundException | LinkageError e) {
      throw new ExtensionCreationException("cannot load class " + className + ": " + e, e);
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> T instantiate(Class<T> aClass, Object... args) {
    try {
      if (aClass.isInterface() || Modifier.isAbstract(aClass.getModifiers())) {
        throw new ExtensionCreationException(aClass.getName() + " is abstract", null);
      }
      // A class whose constructors are all private (a Kotlin object, a singleton) gives its INSTANCE: no second instance is made.
      if (Arrays.stream(aClass.getDeclaredConstructors()).allMatch(c -> Modifier.isPrivate(c.getModifiers()))) {
        try {
          Field field = aClass.getDeclaredField("INSTANCE");
          if (Modifier.isStatic(field.getModifiers()) && aClass.isAssignableFrom(field.getType())) {
            field.setAccessible(true);
            return (T)field.get(null);
          }
        }
        catch (NoSuchFieldException ignored) { }
      }
      for (int n = args.length; n >= 0; n--) {
        Constructor<?> constructor = findConstructor(aClass, args, n);
        if (constructor != null) {
          constructor.setAccessible(true);
          Object[] used = new Object[n];
          System.arraycopy(args, 0, used, 0, n);
          return (T)constructor.newInstance(used);
        }
      }
      // A constructor that also takes application services (as the host injects them by type).
      for (Constructor<?> c : aClass.getDeclaredConstructors()) {
        Object[] used = injectedArguments(c, args);
        if (used != null) {
          c.setAccessible(true);
          return (T)c.newInstance(used);
        }
      }
      try {
        Field field = aClass.getDeclaredField("INSTANCE");
        if (Modifier.isStatic(field.getModifiers())) { field.setAccessible(true); return (T)field.get(null); }
      }
      catch (NoSuchFieldException ignored) { }
      throw new ExtensionCreationException(aClass.getName() + " has no constructor to call", null);
    }
    catch (InvocationTargetException e) {
      throw new ExtensionCreationException(aClass.getName() + " failed in its constructor: " + e.getCause(), e.getCause());
    }
    catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
      if (e instanceof ExtensionCreationException) throw (ExtensionCreationException)e;
      throw new ExtensionCreationException("cannot create " + aClass.getName() + ": " + e, e);
    }
  }

  /** Each parameter from the arguments (by type), the project's file index, the application, or else the application's service of that type; null when
   * one has neither. */
  private static Object[] injectedArguments(Constructor<?> c, Object[] args) {
    Class<?>[] types = c.getParameterTypes();
    if (types.length == 0) return null;
    Object[] used = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      for (Object arg : args) if (arg != null && types[i].isInstance(arg)) { used[i] = arg; break; }
      // the project's file index, for a project service
      if (used[i] == null && types[i] == com.intellij.openapi.roots.ProjectFileIndex.class) {
        for (Object arg : args) if (arg instanceof com.intellij.openapi.project.Project) used[i] = com.intellij.openapi.roots.ProjectFileIndex.getInstance((com.intellij.openapi.project.Project)arg);
      }
      // a project service's constructor also takes the project's services (its PSI manager and properties too)
      for (Object arg : args) {
        if (used[i] != null || !(arg instanceof com.intellij.openapi.project.Project) || types[i].isPrimitive()) continue;
        used[i] = types[i] == com.intellij.psi.PsiManager.class ? com.intellij.psi.PsiManager.getInstance((com.intellij.openapi.project.Project)arg)
                  : types[i] == com.intellij.ide.util.PropertiesComponent.class
                    ? com.intellij.ide.util.PropertiesComponent.getInstance((com.intellij.openapi.project.Project)arg)
                    : ((com.intellij.openapi.project.Project)arg).getService(types[i]);
      }
      // the application itself
      if (used[i] == null && types[i] == com.intellij.openapi.application.Application.class) {
        used[i] = com.intellij.openapi.application.ApplicationManager.getApplication();
      }
      if (used[i] == null && !types[i].isPrimitive()) used[i] = com.intellij.openapi.application.ApplicationManager.getApplication().getService(types[i]);
      if (used[i] == null) return null;
    }
    return used;
  }

  private static Constructor<?> findConstructor(Class<?> aClass, Object[] args, int n) {
    outer:
    for (Constructor<?> c : aClass.getDeclaredConstructors()) {
      if (c.getParameterCount() != n) continue;
      Class<?>[] types = c.getParameterTypes();
      for (int i = 0; i < n; i++) if (args[i] == null || !types[i].isInstance(args[i])) continue outer;
      return c;
    }
    return null;
  }

  public static final class ExtensionCreationException extends RuntimeException {
    public ExtensionCreationException(String message, Throwable cause) { super(message, cause); }
  }
}
