package com.intellij.database.model.meta;

import com.intellij.database.model.basic.BasicModElement;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One property of a kind of model element: its name (as in the serialized form), its type, its default value and
 * the getter and setter of the modifiable interface that holds it.
 */
public final class BasicMetaProperty {
  /**
   * Capitalised as in the accessor names: "Name" looks for getName and setName.
   */
  public final @NotNull String name;
  public final @NotNull Class<?> type;
  public final @Nullable Object def;
  /** Takes the element, returns the value. */
  public final @NotNull MethodHandle getter;
  /** Takes the element and the value. */
  public final @NotNull MethodHandle setter;

  private BasicMetaProperty(@NotNull String name, @NotNull Class<?> type, @Nullable Object def,
                            @NotNull MethodHandle getter, @NotNull MethodHandle setter) {
    this.name = name;
    this.type = type;
    this.def = def;
    this.getter = getter;
    this.setter = setter;
  }

  /**
   * The property {@code name} of elements of {@code modClass}: read by {@code isName()} (booleans) or
   * {@code getName()}, written by {@code setName(type)}.
   *
   * @throws IllegalStateException when the class has no such getter or setter
   */
  public static @NotNull BasicMetaProperty create(@NotNull String name,
                                                  @NotNull Class<?> type,
                                                  @Nullable Object def,
                                                  @NotNull Class<? extends BasicModElement> modClass) {
    try {
      Method get = findGetter(modClass, name, type);
      // getMethod finds only public methods and matches the parameter type exactly, so a setter
      // taking int is not found for Integer.class.
      Method set = modClass.getMethod("set" + name, type);
      MethodHandles.Lookup lookup = MethodHandles.publicLookup();
      // publicLookup unreflects only public members of public classes; otherwise the
      // IllegalAccessException is rethrown below as IllegalStateException.
      return new BasicMetaProperty(name, type, def, lookup.unreflect(get), lookup.unreflect(set));
    }
    catch (NoSuchMethodException | IllegalAccessException e) {
      throw new IllegalStateException("No getter or setter for property " + name + " of " + modClass.getName(), e);
    }
  }

  private static Method findGetter(Class<?> modClass, String name, Class<?> type) throws NoSuchMethodException {
    // Only primitive boolean tries isX first; a Boolean property must have getX.
    if (type == boolean.class) {
      try {
        return modClass.getMethod("is" + name);
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    return modClass.getMethod("get" + name);
  }

  @Override
  public String toString() {
    // For example "Name: String".
    return name + ": " + type.getSimpleName();
  }
}
