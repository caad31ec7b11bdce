package com.intellij.sql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of an empty node that carries a value for a later stage of parsing (the parser of a
 * lazily parsed body, put just before the body); one type per value.
 */
public final class SqlInfoElementType extends IElementType {
  /**
   * One instance per value, so types compare by identity; values act as map keys and need stable
   * equals and hashCode.
   */
  private static final Map<Object, SqlInfoElementType> ourTypes = new ConcurrentHashMap<>();
  private final Object myValue;

  private SqlInfoElementType(@NotNull Object value) {
    // false: not registered with the global element type registry, though one type is made per
    // value.
    super("SQL_INFO", SqlLanguage.INSTANCE, false);
    myValue = value;
  }

  /**
   * The type carrying the value (the same one each time for the same value).
   */
  public static @NotNull IElementType getElementType(@NotNull Object value) {
    // computeIfAbsent stops concurrent callers from making two types for one value.
    return ourTypes.computeIfAbsent(value, SqlInfoElementType::new);
  }

  /**
   * The value carried by the node's type when it is of the class, else null.
   */
  public static <T> @Nullable T getValue(@Nullable ASTNode node, @NotNull Class<T> aClass) {
    IElementType type = node == null ? null : node.getElementType();
    // Null for a null node, another element type, or a value not of the class.
    return type instanceof SqlInfoElementType ? ObjectUtils.tryCast(((SqlInfoElementType)type).myValue, aClass) : null;
  }
}
