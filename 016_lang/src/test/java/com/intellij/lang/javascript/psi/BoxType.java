package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A small type for the tests: a leaf ({@code number}) or a generic {@code lib.Box<...>} with type arguments
 * (visited as a record type when named {@code record}).
 * Its text is built as the language's types build it: through the depth-limited builder for PRESENTABLE and
 * the overflow builder otherwise, a generic type bracketing its own text in start/endProcessType.
 */
class BoxType implements JSType {
  /**
   * A record compares by its text, so two BoxTypes with the same name resolve alike. The
   * resolved-checking walk test relies on this.
   */
  record Id(String text) implements JSResolvedTypeId {}

  final String name;
  final List<JSType> args = new ArrayList<>();

  BoxType(String name, JSType... args) {
    this.name = name;
    this.args.addAll(List.of(args));
  }

  /**
   * Wraps "number" depth times: depth 2 gives Box<Box<number>>, and depth 0 gives number itself.
   */
  static JSType nested(int depth) {
    JSType type = new BoxType("number");
    for (int i = 0; i < depth; i++) type = new BoxType("Box", type);
    return type;
  }

  /**
   * Every name but "number" is generic, "record" included.
   */
  private boolean isGeneric() { return !name.equals("number"); }

  @NotNull
  @Override
  public String getTypeText(@NotNull TypeTextFormat format) {
    if (!isGeneric()) return name;
    // PRESENTABLE text is cut off by depth, so deep nesting gets shortened there; the other
    // formats use the overflow builder.
    JSTypeTextBuilder builder = format == TypeTextFormat.PRESENTABLE ? new JSPresentableTypeTextStringBuilder()
                                                                     : new JSOverflowTypeTextStringBuilder();
    buildTypeText(format, builder);
    return builder.getResult();
  }

  @Override
  public void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (!isGeneric()) {
      JSType.super.buildTypeText(format, builder);
      return;
    }
    // When the builder declines the type, nothing is appended. endProcessType is then called only
    // for a type whose start was accepted.
    if (!builder.startProcessType(this)) return;
    // RESOLVED and CODE give "lib.Box<number>"; the other formats give "Box<number>".
    boolean qualified = format == TypeTextFormat.RESOLVED || format == TypeTextFormat.CODE;
    builder.append(qualified ? "lib." + name : name).append("<");
    for (int i = 0; i < args.size(); i++) {
      if (i > 0) builder.append(", ");
      args.get(i).buildTypeText(format, builder);
    }
    builder.append(">");
    builder.endProcessType(this);
  }

  @Override
  public void accept(JSRecursiveTypeVisitor visitor) {
    // "record" is tested first because it is also generic.
    if (name.equals("record")) visitor.visitJSRecordType(this);
    else if (isGeneric()) visitor.visitJSGenericType(this);
    else visitor.visitJSTypeImpl(this);
  }

  @Override
  public void acceptChildren(JSRecursiveTypeVisitor visitor) {
    // Each child goes through its own accept, so the visitor dispatches on the child's kind.
    for (JSType arg : args) arg.accept(visitor);
  }

  @NotNull
  @Override
  public JSResolvedTypeId getResolvedTypeId() { return new Id(name); }

  @NotNull
  @Override
  public JSTypeSource getSource() { return JSTypeSource.EMPTY_TS; }

  @Override
  public String toString() { return name; }

  // Not used by the tests.
  @NotNull @Override public String getResolvedTypeText() { throw new UnsupportedOperationException(); }
  @Override public int resolvedHashCode() { throw new UnsupportedOperationException(); }
  @NotNull @Override public String getTypeText() { throw new UnsupportedOperationException(); }
  @Override public JSClass resolveClass() { throw new UnsupportedOperationException(); }
  @Override public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) { throw new UnsupportedOperationException(); }
  @Override public boolean isEquivalentTo(JSType otherType, ProcessingContext context, boolean ordered) { throw new UnsupportedOperationException(); }
  @Override public boolean isEquivalentTo(JSType otherType, ProcessingContext context) { throw new UnsupportedOperationException(); }
  @NotNull @Override public JSType transformTypeHierarchy(@NotNull Function<JSType, JSType> typeMapper) { throw new UnsupportedOperationException(); }
  @NotNull @Override public JSType transformTypeHierarchy(@NotNull JSRecursiveTypeTransformer transformer) { throw new UnsupportedOperationException(); }
  @NotNull @Override public JSType copyWithStrict(boolean isStrict) { throw new UnsupportedOperationException(); }
  @NotNull @Override public JSType substitute() { throw new UnsupportedOperationException(); }
  @NotNull @Override public JSRecordType asRecordType() { throw new UnsupportedOperationException(); }
}
