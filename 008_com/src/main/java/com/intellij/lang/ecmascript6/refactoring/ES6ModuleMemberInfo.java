/*
 * Turns a module's top-level statements into rows for a member-selection refactoring and works out
 * which source to move for a chosen member. getModuleMembers asks getMember for the named element
 * behind each child statement and keeps only the exportable ones. getTopLevelDeclaration goes back
 * from a member to its enclosing statement. findMovedRange starts from that statement and
 * stretches the range to cover a leading comment and any following property assignments on the
 * member.
 */
package com.intellij.lang.ecmascript6.refactoring;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.classMembers.MemberInfoBase;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ModuleMemberInfo extends MemberInfoBase<JSQualifiedNamedElement> {
  public ES6ModuleMemberInfo(@NotNull JSQualifiedNamedElement member) {
    super(member);
    // The row's label is the member's short name as the presenter gives it, not its qualified
    // name.
    displayName = new JSNamedElementPresenter(member).getShortName();
  }

  public static ES6ModuleMemberInfo create(@NotNull JSQualifiedNamedElement element) {
    return new ES6ModuleMemberInfo(element);
  }


  @NotNull
  public static List<ES6ModuleMemberInfo> getModuleMembers(@NotNull PsiElement module, @NotNull Collection<JSQualifiedNamedElement> selectedElements) {
    final ArrayList<ES6ModuleMemberInfo> result = ContainerUtil.newArrayList();
    // Only direct children are scanned, so nested declarations are never listed, and rows keep
    // source order.
    for (PsiElement child : module.getChildren()) {
      final JSQualifiedNamedElement candidate = getMember(child);
      if (candidate != null && ES6PsiUtil.isElementCanBeExported(candidate)) {
        ES6ModuleMemberInfo el = create(candidate);
        // Rows start unchecked unless the element is in the caller's selection, which is tested
        // with the collection's own contains.
        if (selectedElements.contains(candidate)) el.setChecked(true);
        result.add(el);
      }
    }
    return result;
  }

  @Nullable
  public static JSQualifiedNamedElement getMember(@NotNull PsiElement element) {
    JSQualifiedNamedElement member;
    PsiElement temp = element;
    if (element instanceof JSVarStatement) {
      final JSVariable[] vars = ((JSVarStatement)element).getVariables();
      // A statement such as "var a, b" declares two names and cannot map to one member, so it
      // yields null.
      if (vars.length != 1) return null;
      temp = vars[0];
    }
    // For an export default, only its stub-safe element counts, and only when that element is
    // itself a qualified named element.
    if (element instanceof ES6ExportDefaultAssignment) {
      JSElement defaultElement = ((ES6ExportDefaultAssignment)element).getStubSafeElement();
      return defaultElement instanceof JSQualifiedNamedElement ? (JSQualifiedNamedElement)defaultElement : null;
    }
    else if (temp instanceof  JSQualifiedNamedElement) {
      member = (JSQualifiedNamedElement)temp;
    }
    else {
      return null;
    }
    return member;
  }

  @NotNull
  public static PsiElement getTopLevelDeclaration(@NotNull JSQualifiedNamedElement element) {
    final PsiElement parent = element.getParent();
    // Reverses getMember: a variable or default-exported element is moved together with its
    // wrapping statement, while other elements stand alone.
    return parent instanceof ES6ExportDefaultAssignment || parent instanceof JSVarStatement ? parent : element;
  }

  /**
   * Holds the member plus the first and last sibling of the source to move; first may be a leading
   * comment and last a trailing property assignment.
   */
  public static class MovedElementRange {
    @NotNull
    public final JSQualifiedNamedElement main;
    @NotNull
    public final PsiElement first;
    @NotNull
    public final PsiElement last;

    public MovedElementRange(@NotNull JSQualifiedNamedElement main, @NotNull PsiElement first, @NotNull PsiElement last) {
      this.main = main;
      this.first = first;
      this.last = last;
    }
  }

  @NotNull
  public static MovedElementRange findMovedRange(@NotNull JSQualifiedNamedElement element) {
    final PsiElement topLevelDeclaration = getTopLevelDeclaration(element);
    final PsiElement first = JSPsiImplUtils.findLeadingCommentOrSelf(topLevelDeclaration);
    PsiElement last = topLevelDeclaration;
    // Walks forward over the next code elements, extending last until one is not a property
    // definition on the target; a null next element also ends the walk.
    while (true) {
      final PsiElement candidate = JSPsiImplUtils.findNextCodeElement(last);
      if (!isTargetPropertyDefinition(candidate, element)) return new MovedElementRange(element, first, last);
      last = candidate;
    }
  }

  /**
   * True only for an expression statement holding an assignment whose target has a namespace.
   */
  private static boolean isTargetPropertyDefinition(@Nullable PsiElement candidate, @NotNull JSQualifiedNamedElement target) {
    if (!(candidate instanceof JSExpressionStatement)) return false;
    final JSExpression expression = ((JSExpressionStatement)candidate).getExpression();
    if (!(expression instanceof JSAssignmentExpression)) return false;
    final JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)expression).getDefinitionExpression();
    if (definitionExpression == null) return false;
    final JSQualifiedName namespace = definitionExpression.getNamespace();
    if (namespace == null) return false;
    final List<String> components = namespace.toComponents();
    // For example, namespace components [f, x] match a target named f; an empty namespace never
    // matches.
    return components.size() > 0 && StringUtil.equals(components.get(0), target.getName());
  }
}
