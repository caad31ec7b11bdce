// Stand-in for the host IDE's platform: the name of an extension point; its extensions come from the registry the start fills.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

import java.util.List;
import java.util.function.Predicate;

public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(String name) { myName = name; }

  public static <T> ExtensionPointName<T> create(String name) { return new ExtensionPointName<>(name); }

  public String getName() { return myName; }

  /** The created extensions, in registration order (the descriptors are read on first use). */
  public List<T> getExtensionList() { return getPoint().getExtensionList(); }

  public T[] getExtensions() { return getPoint().getExtensions(); }

  /** The extensions made for the project (see ExtensionPointImpl.getExtensionList(Project)). */
  public List<T> getExtensionList(com.intellij.openapi.project.Project project) {
    return ((com.intellij.openapi.extensions.impl.ExtensionPointImpl<T>)getPoint()).getExtensionList(project);
  }

  /** The extensions made for the project, as an array. */
  public T[] getExtensions(com.intellij.openapi.project.Project project) {
    return ((com.intellij.openapi.extensions.impl.ExtensionPointImpl<T>)getPoint()).getExtensions(project);
  }

  public <V extends T> V findExtension(Class<V> instanceOf) {
    for (T t : getExtensionList()) if (instanceOf.isInstance(t)) return instanceOf.cast(t);
    return null;
  }

  public <V extends T> V findExtensionOrFail(Class<V> instanceOf) {
    V v = findExtension(instanceOf);
    if (v == null) throw new IllegalArgumentException("Extension " + instanceOf.getName() + " is not registered for " + myName);
    return v;
  }

  public T findFirstSafe(Predicate<? super T> predicate) {
    // A predicate that throws ends this search, while the platform's findFirstSafe logs the
    // exception and goes on.
    for (T t : getExtensionList()) if (predicate.test(t)) return t;
    return null;
  }

  public ExtensionPoint<T> getPoint() {
    PluginManagerCore.ensureLoaded();
    return ExtensionsAreaImpl.getInstance().getExtensionPoint(myName);
  }

  /** The point in the area (one area here: the application's). */
  public ExtensionPoint<T> getPoint(AreaInstance area) { return getPoint(); }

  @Override
  public String toString() { return myName; }
}
