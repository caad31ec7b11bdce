package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A written type (a name, union, array, function type, ...); it shows as the kind of type its node is.
 */
public class TypeScriptTypeImpl extends JSElementImpl implements TypeScriptType {
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSType getJSType() {
    // Rebuilt on each call from the node kind.
    return TypeScriptTypeBuilder.build(this);
  }

  public TypeScriptTypeImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitTypeScriptType(this);
  }

  /** "TypeScript" and the node's kind in camel case: "TypeScriptUnionOrIntersectionType". */
  @Override
  public String toString() {
    // Example: UNION_OR_INTERSECTION_TYPE gives "TypeScriptUnionOrIntersectionType".
    StringBuilder name = new StringBuilder("TypeScript");
    for (String part : getElementType().toString().split("_")) {
      // Empty pieces from doubled underscores add nothing. The first letter keeps its case and the
      // rest is lowered.
      if (!part.isEmpty()) name.append(part.charAt(0)).append(part.substring(1).toLowerCase());
    }
    return name.toString();
  }
}
