/*
 * Flags private, non-readonly fields of TypeScript classes that are read but only assigned during
 * construction, and offers a fix that makes them readonly. For each class, candidates are first
 * gathered from private constructor parameter properties and private field declarations into a
 * name-keyed map of State records. A NestedVisitor then walks every class member and records each
 * this-qualified access into that shared map. Only after all members are walked is each record
 * judged, so a write found in any method, wherever it sits in the source, is counted before the
 * decision.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.codeInsight.highlighting.ReadWriteUtil;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.inspections.JSRecursiveWalkingElementSkippingNestedFunctionsVisitor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TypeScriptFieldCanBeMadeReadonlyInspection extends JSInspection {
  /**
   * Usage flags for one candidate; every setter also sets isInitialized, so a record that saw no
   * usage at all is never reported.
   */
  private static class State {
    boolean isInitialized = false;
    boolean hasReadUsages = false;
    boolean hasWriteUsagesInConstructor = false;
    boolean hasWriteUsagesOutOfConstructor = false;

    /**
     * Holds either a constructor parameter or a field statement; NestedVisitor branches on that
     * type to reach the JSVariable.
     */
    JSAttributeListOwner field;

    State(JSAttributeListOwner field) {
      this.field = field;
    }

    public void setHasReadUsages() {
      isInitialized = true;
      hasReadUsages = true;
    }

    public void setHasWriteUsagesInConstructor() {
      isInitialized = true;
      hasWriteUsagesInConstructor = true;
    }

    public void setHasWriteUsagesOutOfConstructor() {
      isInitialized = true;
      hasWriteUsagesOutOfConstructor = true;
    }
  }

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      @Override
      public void visitJSClass(JSClass aClass) {
        if (!DialectDetector.isTypeScript(aClass)) return;

        // Keyed by bare name, so a field and a parameter property with the same name share one
        // slot and the later put replaces the earlier.
        Map<String, State> itemsToProcess = ContainerUtil.newHashMap();
        List<PsiElement> toProcess = ContainerUtil.newArrayList();

        // Only direct children are gathered, and all of them are walked later, candidate or not,
        // because any member may access the fields.
        for (PsiElement element : aClass.getChildren()) {
          toProcess.add(element);

          if (element instanceof JSFunction && ((JSFunction)element).isConstructor()) {
            for (JSParameter param : ((JSFunction)element).getParameterVariables()) {
              // Parameter properties count as written in the constructor, since the constructor
              // call assigns them; only those declared private and not readonly become candidates.
              if (!JSPsiImplUtils.hasModifier(param, JSAttributeList.ModifierType.READONLY) &&
                  JSPsiImplUtils.getExplicitAccessType(param) == JSAttributeList.AccessType.PRIVATE) {
                String name = param.getName();
                if (name != null) {
                  State state = new State(param);
                  state.setHasWriteUsagesInConstructor();
                  itemsToProcess.put(name, state);
                }
              }
            }
          }

          if (element instanceof ES6FieldStatementImpl &&
              !JSPsiImplUtils.hasModifier((JSAttributeListOwner)element, JSAttributeList.ModifierType.READONLY) &&
              JSPsiImplUtils.getExplicitAccessType((JSAttributeListOwner)element) == JSAttributeList.AccessType.PRIVATE) {
            final JSVariable[] variables = ((ES6FieldStatementImpl)element).getVariables();
            // Exactly one variable per field statement is assumed; NestedVisitor reads
            // getVariables()[0] relying on this.
            assert variables.length == 1;
            String name = variables[0].getName();
            if (name != null) {
              State state = new State((JSAttributeListOwner)element);
              // An initializer counts as a constructor write, so private x = 1; that is later read
              // qualifies; without one, a constructor assignment is needed.
              if (variables[0].getInitializer() != null) {
                state.setHasWriteUsagesInConstructor();
              }
              itemsToProcess.put(name, state);
            }
          }

        }

        final NestedVisitor nestedVisitor = new NestedVisitor(itemsToProcess);

        // Walking starts only after collection, so an access that appears before its field's
        // declaration is still matched.
        for (PsiElement item : toProcess) {
          if (item instanceof TypeScriptFunction) {
            // only the body is walked, so the function's own parameters are not visited
            final JSElement body = JSPsiImplUtils.getFunctionBody((JSFunction)item);
            if (body != null) {
              body.accept(nestedVisitor);
            }
          } else {
            item.accept(nestedVisitor);
          }
        }

        for (Map.Entry<String, State> entry : itemsToProcess.entrySet()) {
          final State value = entry.getValue();
          // Reported only when the field is read, assigned in the constructor, and never assigned
          // anywhere else. A field that is never read is left to other inspections, and one never
          // assigned in the constructor, by a parameter property or by an initializer is not
          // reported either.
          if (value.isInitialized &&
              value.hasReadUsages && !value.hasWriteUsagesOutOfConstructor && value.hasWriteUsagesInConstructor) {
            final JSAttributeListOwner field = value.field;
            final JSAttributeList attributeList = field.getAttributeList();
            if (attributeList == null) continue;

            // The range is relative to the field's start and covers its modifiers, e.g. a field at
            // offset 40 with an attribute list spanning 40 to 47 gives 0 to 7.
            final TextRange range = attributeList.getTextRange().shiftLeft(field.getTextRange().getStartOffset());
            holder.registerProblem(field, JSBundle.message("typescript.field.can.be.made.readonly"), ProblemHighlightType.WEAK_WARNING, range, new MakeTypeScriptFieldReadonlyFix());
          }
        }
      }
    };
  }

  private static class NestedVisitor extends JSRecursiveWalkingElementSkippingNestedFunctionsVisitor {
    @NotNull
    private final Map<String, State> myNamesToProcess;

    private NestedVisitor(@NotNull Map<String, State> namesToProcess) {
      myNamesToProcess = namesToProcess;
    }

    @Override
    public void visitJSReferenceExpression(JSReferenceExpression node) {
      final JSExpression qualifier = node.getQualifier();
      // Only this-qualified references count, so bare names and accesses through another instance
      // are not recorded.
      if (!(qualifier instanceof JSThisExpression)) return;

      final String name = node.getReferenceName();
      // Names that are not candidates, including private readonly or public fields, are ignored
      // here.
      if (!myNamesToProcess.containsKey(name)) return;

      final State state = myNamesToProcess.get(name);
      final JSVariable variable = state.field instanceof ES6FieldStatementImpl ? ((ES6FieldStatementImpl)state.field).getVariables()[0] : (JSVariable)state.field;
      // Access is judged against the declared variable; a ReadWrite result, as for a compound
      // assignment, sets both the read flag and a write flag.
      final ReadWriteAccessDetector.Access access = ReadWriteUtil.getReadWriteAccess(new PsiElement[]{variable}, node);
      if (access == ReadWriteAccessDetector.Access.Read || access == ReadWriteAccessDetector.Access.ReadWrite) {
        state.setHasReadUsages();
      }

      if (access == ReadWriteAccessDetector.Access.Write || access == ReadWriteAccessDetector.Access.ReadWrite) {
        // Lambdas are looked through to the enclosing function; a null result, for code outside
        // any function, falls to the else branch and counts as a write outside the constructor.
        final JSFunction parentFunction = JSPsiImplUtils.getParentFunctionThroughLambdas(node);

        if (parentFunction != null && parentFunction.isConstructor()) {
          state.setHasWriteUsagesInConstructor();
          // a write inside a lambda within the constructor also counts as a write outside of it
          final JSFunction containingFunction = PsiTreeUtil.getParentOfType(node, JSFunction.class);
          if (containingFunction != parentFunction) {
            state.setHasWriteUsagesOutOfConstructor();
          }
        }
        else {
          state.setHasWriteUsagesOutOfConstructor();
        }
      }
    }
  }
}
