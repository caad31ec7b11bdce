/*
 * Copies property values between database model elements, guided by their meta objects. Each
 * BasicMetaProperty supplies a getter and a setter handle, and a copy calls the getter on the
 * source and passes its result to the setter on the target. copyProperties requires the source to
 * implement the target's API class and copies every property of the target's meta object.
 * copyMatchedProperties pairs properties across possibly different kinds by name and getter return
 * type. Both then handle source text through the target model's writeSources.
 */
package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicMetaUtils {
  /**
   * findMatchingProperty binary-searches with this ordering, so each meta object's properties
   * array must be sorted by name for matching to work.
   */
  public static final Comparator<BasicMetaProperty> PROPERTY_COMPARATOR = Comparator.comparing(p -> p.name);

  /**
   * Get the child object for the specified kind
   */
  public static @Nullable BasicMetaObject findChild(@Nullable BasicMetaObject obj, @NotNull ObjectKind kind) {
    // A null object gives null; otherwise the first child whose kind is identical is returned.
    if (obj == null) return null;
    for (BasicMetaObject child : obj.children) {
      if (child.kind == kind) return child;
    }
    return null;
  }

  public static void copyProperties(@NotNull BasicElement from,
                                    @NotNull BasicModElement to,
                                    boolean withSources) {
    BasicMetaObject meta = to.getMetaObject();
    // One descriptor serves both sides here, which is why the source must implement the target's
    // API class; the check runs only with assertions enabled.
    assert meta.apiClass.isAssignableFrom(from.getClass()) :
      "Trying to copy " + from.getClass().getSimpleName() + " to " + to.getClass().getSimpleName();
    try {
      for (BasicMetaProperty p : meta.properties) {
        copyPropertyInner(from, p, to, p);
      }
    }
    catch (Throwable t) {
      // Checked failures from the handles are rethrown unchecked; the first failing property stops
      // the copy, and the source text is then not copied.
      ExceptionUtil.rethrowAllAsUnchecked(t);
    }
    copySources(from, to, withSources);
  }

  public static void copySources(@NotNull BasicElement from,
                                 @NotNull BasicModElement to,
                                 boolean withSources) {
    if (to instanceof BasicModSourceAware) {
      // If withSources is false or the source does not support source text, the target's text is
      // cleared to null rather than left as it was.
      BasicSourceAware o = withSources ? ObjectUtils.tryCast(from, BasicSourceAware.class) : null;
      to.getModel().writeSources(() -> ((BasicModSourceAware)to).setSourceText(o == null ? null : o.getSourceText()));
    }
  }

  public static void copyMatchedProperties(@NotNull BasicElement from,
                                           @NotNull BasicModElement to,
                                           boolean resetOther,
                                           boolean withSources) {
    BasicMetaObject fromMeta = from.getMetaObject();
    BasicMetaObject toMeta = to.getMetaObject();
    try {
      // The loop walks the target's properties, so properties that exist only on the source are
      // ignored.
      for (BasicMetaProperty p2 : toMeta.properties) {
        BasicMetaProperty p1 = findMatchingProperty(fromMeta.properties, p2);
        if (p1 != null) {
          copyPropertyInner(from, p1, to, p2);
        }
        else if (resetOther) {
          // The default, an Object, is passed as a single argument.
          p2.setter.invoke(to, p2.def);
        }
      }
    }
    catch (Throwable t) {
      ExceptionUtil.rethrowAllAsUnchecked(t);
    }
    if (to instanceof BasicModSourceAware) {
      BasicSourceAware o = ObjectUtils.tryCast(from, BasicSourceAware.class);
      // Without withSources the text is left alone. With it, a source-aware source copies its
      // text; otherwise the text is cleared only when resetOther is set.
      if (withSources && (o != null || resetOther)) {
        to.getModel().writeSources(() -> ((BasicModSourceAware)to).setSourceText(o == null ? null : o.getSourceText()));
      }
    }
  }

  private static BasicMetaProperty findMatchingProperty(BasicMetaProperty[] properties, BasicMetaProperty p) {
    // A name match with a different getter return type counts as no match. For example, a
    // same-named property returning String on one side and Integer on the other is skipped.
    int i = Arrays.binarySearch(properties, 0, properties.length, p, PROPERTY_COMPARATOR);
    if (i < 0) return null;
    BasicMetaProperty res = properties[i];
    if (!res.getter.type().returnType().equals(p.getter.type().returnType())) return null;
    return res;
  }

  private static void copyPropertyInner(@NotNull BasicElement from,
                                        @NotNull BasicMetaProperty p1,
                                        @NotNull BasicModElement to,
                                        @NotNull BasicMetaProperty p2)
    throws Throwable {
    // The value is passed to the setter as the getter returned it, with no conversion.
    Object val = p1.getter.invoke(from);
    p2.setter.invoke(to, val);
  }
}
