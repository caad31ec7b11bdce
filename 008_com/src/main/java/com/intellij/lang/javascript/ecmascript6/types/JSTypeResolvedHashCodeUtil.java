package com.intellij.lang.javascript.ecmascript6.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Objects;

/**
 * Hash codes of types and type parts that agree with their equivalence (resolvedHashCode), null-safe.
 */
public final class JSTypeResolvedHashCodeUtil {
  private JSTypeResolvedHashCodeUtil() {
  }

  public static int getResolvedHashCodeSafe(@Nullable JSType type) {
    // A null type hashes as 0, the same value the collection helpers give a null element.
    return type == null ? 0 : type.resolvedHashCode();
  }

  public static int getResolvedHashCode(@Nullable Collection<? extends JSType> types) {
    if (types == null) return 0;
    // Folds like List.hashCode, so order matters, an empty collection gives 1 and a null one 0.
    // Hashes 2 and 3 give (31 + 2) * 31 + 3 = 1026; int overflow wraps.
    int result = 1;
    for (JSType type : types) {
      result = 31 * result + getResolvedHashCodeSafe(type);
    }
    return result;
  }

  public static int getResolvedHashCodeForDecorators(@Nullable Collection<? extends JSParameterTypeDecorator> decorators) {
    if (decorators == null) return 0;
    int result = 1;
    for (JSParameterTypeDecorator decorator : decorators) {
      result = 31 * result + (decorator == null ? 0 : decorator.resolvedHashCode());
    }
    return result;
  }

  public static int getResolvedHashCodeForMembers(@Nullable Collection<? extends JSRecordType.TypeMember> members) {
    if (members == null) return 0;
    int result = 1;
    for (JSRecordType.TypeMember member : members) {
      result = 31 * result + (member == null ? 0 : member.resolvedHashCode());
    }
    return result;
  }

  public static int getHashCode(@Nullable Collection<?> objects) {
    if (objects == null) return 0;
    int result = 1;
    for (Object o : objects) {
      // Hashes by equals, not by resolved equivalence.
      result = 31 * result + Objects.hashCode(o);
    }
    return result;
  }
}
