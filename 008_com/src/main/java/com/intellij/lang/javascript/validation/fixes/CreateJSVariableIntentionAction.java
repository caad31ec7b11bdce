/*
 * Builds the live template a quick fix inserts to declare an unresolved name as a variable,
 * constant, field or object-literal property. getName picks the caption from the field, constant
 * and module-scope flags. When the reference sits inside a decorator, calculateAnchors moves the
 * insertion point to that decorator's owner. buildTemplate then emits an optional export, a var or
 * const keyword, the name, an optional type and initializer, and a terminator. For unqualified
 * field references in ES6 class code, beforeStartTemplateAction first adds a this qualifier.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInsight.template.Template;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.ecmascript6.JSInsertThisFix;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CreateJSVariableIntentionAction extends BaseCreateJSVariableIntentionAction {
  @NonNls protected static final String VAR_STATEMENT_START = "var ";
  @NonNls private static final String CONSTANT_STATEMENT_START = "const ";

  /**
   * True for a field or property declaration rather than a local or top-level variable; it drives
   * the caption, the anchor choice and the this-qualifier insertion.
   */
  private final boolean isField;
  private final boolean isConstant;
  private final boolean myIsModuleScope;

  public CreateJSVariableIntentionAction(String referencedName, boolean isField, boolean isConstant, boolean isModuleScope) {
    super(referencedName);
    this.isField = isField;
    this.isConstant = isConstant;
    myIsModuleScope = isModuleScope;
  }

  @NotNull
  @Override
  public String getName() {
    // A field outside module scope gets the property, constant-field or field key; everything else
    // gets the constant or variable key. For example, isField=true, isModuleScope=true and
    // isConstant=false yield the variable key.
    final String s = JSBundle.message((isField && !myIsModuleScope)? myIsProperty? "javascript.create.property.intention.name" :
                                       isConstant? "javascript.create.constant.field.intention.name":
                                       "javascript.create.field.intention.name":
                                       isConstant? "javascript.create.constant.intention.name" : "javascript.create.variable.intention.name",
                                      myReferencedName);
    return s;
  }

  /**
   * Only the isField flag decides this; the anchor is not examined.
   */
  protected boolean produceDeclarationInScope(PsiElement anchor) {
    return isField;
  }

  @Override
  @NotNull
  protected Pair<JSReferenceExpression, PsiElement> calculateAnchors(PsiElement anchor) {
    // The decorator lookup is strict, so the anchor itself never counts as the decorator, while
    // the reference lookup accepts the anchor itself.
    final ES6Decorator decorator = PsiTreeUtil.getParentOfType(anchor, ES6Decorator.class);
    final JSReferenceExpression referenceExpression = PsiTreeUtil.getNonStrictParentOfType(anchor, JSReferenceExpression.class);

    if (decorator != null) {
      final Pair<JSReferenceExpression, PsiElement> result;
      // A field is anchored on the owner's last child, which places it inside the owner; other
      // declarations are anchored on the owner itself.
      if (isField) {
        result = Pair.create(referenceExpression, decorator.getOwner().getLastChild());
      } else {
        result = Pair.create(referenceExpression, decorator.getOwner());
      }

      return result;
    } else {
      return super.calculateAnchors(anchor);
    }
  }

  protected void buildTemplate(final Template template, JSReferenceExpression referenceExpression, boolean isStaticContext, @NotNull PsiElement anchorParent) {

    // Inside an object literal the template is "name: value", with value the default for the
    // expected type. It returns before any keyword, type annotation or semicolon is added.
    if (anchorParent instanceof JSObjectLiteralExpression) {
      String name = referenceExpression != null ? referenceExpression.getReferenceName() : myReferencedName;
      template.addTextSegment(name + ": ");

      JSType type = referenceExpression != null ? JSDialectSpecificHandlersFactory.findExpectedType(referenceExpression) : null;
      String text = JSTypeUtils.defaultValueOfType(type);
      template.addVariable(new MyExpression(text), true);

      return;
    }

    final DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(anchorParent);
    // A null dialect counts as not ActionScript.
    final boolean actionScript = dialectOptionHolder != null && dialectOptionHolder.isECMA4;
    final boolean backendJSLanguageFamily = JSClassUtils.isES6ClassImplementation(dialectOptionHolder);
    PsiElement clazz = findClass(anchorParent);

    JSExpression qualifier = referenceExpression == null ? null : referenceExpression.getQualifier();

    if (clazz instanceof JSClass) {
      addAccessModifier(template, referenceExpression, isStaticContext, (JSClass)clazz);
    }

    boolean exportWithoutFrom = isExportWithoutFrom();
    // The declaration goes elsewhere when there is no reference and no export-without-from, or
    // when a qualified reference lives in a different file than the anchor.
    final boolean createElsewhere = (referenceExpression == null && !exportWithoutFrom) ||
      (qualifier != null && referenceExpression.getContainingFile() != anchorParent.getContainingFile());
    // ActionScript and ES6 class implementations use only the bare name; other dialects keep the
    // full text, so "a.b" stays "a.b".
    final String referenceText = referenceExpression != null
                                 ?
                                 (!actionScript && !backendJSLanguageFamily ? referenceExpression.getText() : referenceExpression.getReferenceName())
                                 :
                                 myReferencedName;

    // ActionScript always receives a var or const keyword, whatever the qualifier or scope.
    if (actionScript) {
      template.addTextSegment(isConstant ? CONSTANT_STATEMENT_START : VAR_STATEMENT_START);
    }
    else if ((qualifier == null && (!isField || !backendJSLanguageFamily)) || createElsewhere || anchorParent instanceof TypeScriptModule || exportWithoutFrom) {

      // An export prefix is added for a declaration created elsewhere at file level, or in module
      // scope, unless export-without-from applies. For export default, a separate "export default
      // name;" line is written ahead of the declaration instead.
      if ((createElsewhere && anchorParent instanceof JSFile || myIsModuleScope) && !exportWithoutFrom) {
        if (isExportDefault()) {
          template.addTextSegment("export default " + referenceText + ";\n");
        } else {
          template.addTextSegment("export ");
        }

      }
      // The keyword is skipped only when the declaration goes elsewhere into a non-file parent
      // without export-without-from. For example, a qualified "ns.x" from another file whose
      // anchor is a namespace body gets no keyword.
      if (!createElsewhere || exportWithoutFrom ||  anchorParent instanceof JSFile) {
        template.addTextSegment(isConstant ? CONSTANT_STATEMENT_START : VAR_STATEMENT_START);
      }
    }

    // Private sharp-access references need the declared name to start with "#" as well.
    if (JSUtils.isPrivateFieldSharpAccessContext(referenceExpression)) {
      template.addTextSegment("#");
    }

    if (referenceText != null) {
      template.addTextSegment(referenceText);
    }
    // The end variable sits right after the name, so the caret finishes there, before any type or
    // initializer.
    template.addEndVariable();


    final boolean enumContext = clazz instanceof TypeScriptEnum;
    final boolean hasTypes = dialectOptionHolder != null && dialectOptionHolder.hasFeature(JSLanguageFeature.TYPES);
    if (referenceExpression != null) {
      // Typed declaration for ActionScript, or for typed dialects outside plain/enum non-module scope
      if ((actionScript || (!((clazz == null || enumContext) && !myIsModuleScope) && hasTypes))) {
        template.addTextSegment(":");
        guessTypeAndAddTemplateVariable(template, referenceExpression, anchorParent, false);
        // A constant needs an initializer, so an editable completion variable follows the type.
        if (isConstant) {
          template.addTextSegment(" = ");
          addCompletionVar(template);
        }
      }
      else if (qualifier != null && clazz == null) {
        // A qualified reference outside any class is assigned an editable "undefined", and its
        // template variable is keyed by the reference text.
        template.addTextSegment(" = ");
        MyExpression undefinedExpression = new MyExpression("undefined");
        template.addVariable("__type" + referenceExpression.getText(), undefinedExpression, undefinedExpression, true);
      }
    }
    // Enum members are comma-separated, so a comma is added only when the enum already has fields;
    // every other declaration ends through addSemicolonSegment.
    if (!enumContext) {
      addSemicolonSegment(template, anchorParent);
    } else {
      final TypeScriptEnum aClass = (TypeScriptEnum)clazz;
      if (aClass.getFields().length > 0) {
        template.addTextSegment(",");
      }
    }
  }

  @Override
  protected JSReferenceExpression beforeStartTemplateAction(final JSReferenceExpression referenceExpression, final Editor editor, @NotNull PsiElement anchor,
                                                            final boolean staticContext) {
    final JSReferenceExpression reference =
      super.beforeStartTemplateAction(referenceExpression, editor, anchor, staticContext);

    // A null result from the base class aborts template creation.
    if (reference == null) return null;

    // Unqualified field references in ES6 class code must go through this, so the qualified
    // reference returned by the insertion replaces the original.
    if (JSClassUtils.isES6ClassImplementation(reference) && reference.getQualifier() == null && isField) {
      return (JSReferenceExpression)JSInsertThisFix.insertThisQualifier(reference, editor);
    }

    return reference;
  }
}
