package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * Narrows by "if (x)": where x is truthy, the members that can only be falsy (null, undefined, false, "", 0) go;
 * where x is falsy, the members that can only be truthy go.
 */
public final class JSNarrowTypeByTruthinessOperation extends JSConditionalTypeOperationBase {
  public JSNarrowTypeByTruthinessOperation(@NotNull JSTypeOperation prev, boolean assumeTrue) {
    super(prev, assumeTrue);
  }

  @NotNull
  @Override
  protected JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // The truthy branch keeps the members that can be truthy and the falsy branch those that can
    // be falsy. Whether null and undefined are members at all depends on strict null checks.
    JSType result = JSTypeFacts.TYPE_FACTS.getTypeWithFact(type, myAssumeTrue ? JSTypeFacts.SimpleFact.Truthy : JSTypeFacts.SimpleFact.Falsy,
                                                           context.getContextReference(), context.strictNullChecks());
    // Both the type before narrowing and the narrowed type go to the context, which settles the
    // result when the narrowed type is never.
    return context.processNeverType(type, result);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // This class has no fields beyond those of the base class, so it adds nothing to compare.
    return true;
  }

  @NotNull
  @Override
  protected Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    // The decorations of the previous step are kept, and a truthy branch adds
    // not-null-not-undefined to them.
    Set<TypeDecoration> prev = super.inferTypeDecoratorsImpl(context);
    // A truthy value is neither null nor undefined; a falsy one may be anything.
    return myAssumeTrue ? mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_NOTUNDEFINED, prev) : prev;
  }
}
