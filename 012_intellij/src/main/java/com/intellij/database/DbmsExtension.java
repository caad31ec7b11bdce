package com.intellij.database;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension point whose extensions are registered per DBMS:
 * {@code <ep-name dbms="POSTGRES" implementationClass="..."/>}.
 */
public class DbmsExtension<T> {
  private final ExtensionPointName<Bean<T>> myName;

  public DbmsExtension(@NotNull String epName) {
    myName = ExtensionPointName.create(epName);
  }

  public @NotNull String getName() {
    return myName.getName();
  }

  /**
   * The first extension registered for the DBMS, or null.
   */
  public @Nullable T forDbms(@NotNull Dbms dbms) {
    for (Bean<T> bean : myName.getExtensionList()) {
      // An exact, case-sensitive match on the stored name, so "postgres" here finds nothing. The
      // first registered bean wins.
      if (dbms.getName().equals(bean.getDbmsName())) return bean.getInstance();
    }
    return null;
  }

  public @NotNull List<Bean<T>> getBeans() {
    return myName.getExtensionList();
  }

  public interface Bean<T> {
    @NotNull String getDbmsName();

    @NotNull T getInstance();
  }

  /**
   * The registered class is created once: a Kotlin object gives its instance, a class whose constructor takes the
   * {@link Dbms} gets the bean's DBMS, any other class its no-argument constructor.
   */
  public static class InstanceBean<T> extends AbstractExtensionPointBean implements Bean<T> {
    public String dbms;
    public String implementationClass;
    private T myInstance;

    @Override
    public @NotNull String getDbmsName() {
      return dbms;
    }

    @Override
    public synchronized @NotNull T getInstance() {
      // A kept INSTANCE comes first; a class is only constructed when it has none. synchronized
      // makes one instance per bean.
      if (myInstance == null) myInstance = singleton();
      if (myInstance == null) {
        // A name byName does not know makes the no-argument constructor be used.
        Dbms byName = Dbms.byName(dbms);
        myInstance = byName != null
                     ? ExtensionsAreaImpl.instantiate(implementationClass, myPluginDescriptor, byName)
                     : instantiateClass(implementationClass);
      }
      return myInstance;
    }

    /**
     * The class's own instance when it keeps one (a public static INSTANCE of its type), else null.
     */
    @SuppressWarnings("unchecked")
    private @Nullable T singleton() {
      try {
        Class<?> aClass = ExtensionsAreaImpl.findClass(implementationClass, myPluginDescriptor);
        java.lang.reflect.Field field = aClass.getField("INSTANCE");
        // A non-static INSTANCE counts as none.
        Object value = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? field.get(null) : null;
        // An INSTANCE of another type also counts as none.
        return aClass.isInstance(value) ? (T)value : null;
      }
      catch (NoSuchFieldException | IllegalAccessException e) {
        // No public INSTANCE field means the class is constructed instead.
        return null;
      }
      catch (ClassNotFoundException e) {
        // A class that cannot be found is an error, not a fallback.
        throw new IllegalStateException(e);
      }
    }
  }
}
