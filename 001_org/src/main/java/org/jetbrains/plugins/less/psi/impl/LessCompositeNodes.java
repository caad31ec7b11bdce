package org.jetbrains.plugins.less.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSElementTypes;

/**
 * Makes the nodes of the LESS node types that are not stub-based: each is its own element.
 */
public final class LessCompositeNodes {
  private LessCompositeNodes() {
  }

  @NotNull
  public static ASTNode create(@NotNull IElementType type) {
    // The variable node type's class takes no type argument, unlike the others here.
    if (type == LESSElementTypes.LESS_VARIABLE) return new LESSVariableImpl();
    if (type == LESSElementTypes.LESS_VARIABLE_INTERPOLATION) return new LessVariableInterpolationImpl(type);
    if (type == LESSElementTypes.LESS_OPERATION) return new LESSOperationImpl(type);
    if (type == LESSElementTypes.LESS_GUARD) return new LESSGuardImpl(type);
    if (type == LESSElementTypes.LESS_MIXIN_INVOCATION) return new LESSMixinInvocationImpl(type);
    if (type == LESSElementTypes.LESS_MIXIN_NAME) return new LESSMixinName(type);
    if (type == LESSElementTypes.LESS_NAMED_ARGUMENT) return new LessNamedArgument(type);
    if (type == LESSElementTypes.LESS_PLUGIN) return new LessPluginDeclaration(type);
    // Both kinds share a class implementing LessStatement, so a comment before them can suppress
    // inspections.
    if (type == LESSElementTypes.LESS_VARIABLE_RULESET_INCLUDE || type == LESSElementTypes.LESS_EXTEND_STATEMENT) return new LessStatementImpl(type);
    // Every other non-stub type becomes a plain element, so this never returns null.
    return new LessElementImpl(type);
  }
}
