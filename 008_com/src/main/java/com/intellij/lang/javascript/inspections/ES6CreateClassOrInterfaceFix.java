/*
 * Creates a class or interface declaration for an unresolved name, reached from a reference
 * expression, an import/export specifier or an imported binding. The constructor reduces the
 * target text to its last dotted segment, and isAvailable limits qualified names to qualifiers
 * that resolve to a TypeScript module or a file. invoke builds the declaration text, with extends
 * and implements clauses taken from the expected type, and parses it. It inserts the result before
 * the enclosing top-level statement or into the resolved module, then moves the caret to it and
 * reformats it. When constructor arguments were captured and still resolve to a non-empty list, it
 * also generates a constructor from them.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.fixes.BaseCreateFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMemberUtil;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6CreateClassOrInterfaceFix extends LocalQuickFixAndIntentionActionOnPsiElement implements HighPriorityAction {

  /**
   * Only the simple name, the part after the last dot, is used for the declaration and the menu
   * text.
   */
  private final String myTargetName;
  private final boolean myIsInterface;
  private final @Nullable JSType myExpectedType;
  /**
   * Held as a smart pointer so the argument list can still be found after PSI edits; it may
   * resolve to null later, which invoke allows for.
   */
  private final @Nullable SmartPsiElementPointer<JSArgumentList> myConstructorArguments;
  private final boolean myTargetNameIsQualified;

  public ES6CreateClassOrInterfaceFix(@NotNull PsiElement expression,
                                      boolean isInterface,
                                      @Nullable JSArgumentList constructorArguments,
                                      @Nullable JSType expectedType) {
    super(expression);
    // For import/export parts the name comes from JSReferenceChecker.getNameToCreate; for other
    // elements it is the element's full text.
    String targetText = expression instanceof ES6ImportExportDeclarationPart ? JSReferenceChecker.getNameToCreate((ES6ImportExportDeclarationPart)expression)
                                                                             : expression.getText();
    // A dot at index 0 does not count. For "ns.sub.Foo", indexOf gives 2, so the name is
    // qualified, and lastIndexOf gives 6, so the target name is "Foo".
    myTargetNameIsQualified = targetText.indexOf('.') > 0;
    myTargetName = myTargetNameIsQualified ? targetText.substring(targetText.lastIndexOf('.') + 1) : targetText;
    myIsInterface = isInterface;
    myExpectedType = expectedType;
    final SmartPointerManager pointerManager = SmartPointerManager.getInstance(expression.getProject());
    myConstructorArguments = constructorArguments != null ? pointerManager.createSmartPsiElementPointer(constructorArguments) : null;
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // A qualified name needs a reference expression because its qualifier is read below; this
    // check runs before the cast at the qualifier lookup.
    if (myTargetNameIsQualified && !(startElement instanceof JSReferenceExpression)) return false;
    if (!super.isAvailable(project, file, startElement, endElement)) return false;
    // Interfaces are offered only where the dialect has the TYPES feature.
    if (myIsInterface && !DialectDetector.hasFeature(startElement, JSLanguageFeature.TYPES)) return false;
    if (myTargetNameIsQualified) {
      JSExpression qualifier = ((JSReferenceExpression)startElement).getQualifier();
      if (!(qualifier instanceof JSReferenceExpression)) return false;
      // The qualifier must resolve to a TypeScript module or a file; invoke repeats this lookup to
      // pick the parent for insertion.
      PsiElement scope = BaseCreateFix.resolveScopeFromQualifier((JSReferenceExpression)qualifier);
      return scope instanceof TypeScriptModule || scope instanceof JSFile;
    }
    return true;
  }

  @NotNull
  @Override
  public String getText() {
    String key = myIsInterface ? "javascript.create.interface.intention.name" : "javascript.create.class.intention.name";
    return JSBundle.message(key, myTargetName);
  }

  @NotNull
  @Override
  @Nls
  public String getFamilyName() {
    // The family name is the same as the text, so it includes the target name.
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Both flags are taken from the original element, before updateStartElement may replace it.
    boolean isImportExport = startElement instanceof ES6ImportExportSpecifier;
    boolean isExportDefault = startElement instanceof ES6ImportedBinding;
    PsiElement original = startElement;
    startElement = updateStartElement(startElement);
    // A null result means no element was computed for the import/export source, and nothing is
    // created.
    if (startElement == null) return;

    PsiFile startFile = startElement.getContainingFile();

    final DialectOptionHolder holder = DialectDetector.dialectOfElement(startElement);
    // Write access is requested for the file that will receive the class, which for import/export
    // can differ from the file being edited.
    if (!FileModificationService.getInstance().prepareFileForWrite(startFile)) return;

    // The export keyword is added for qualified names, and for import/export specifiers unless
    // BaseCreateFix.isExportWithoutFrom holds for the original element; imported bindings get
    // "export default" instead.
    String declarationText = getDeclarationText(
      myIsInterface,
      myTargetName,
      getBaseClass(myExpectedType),
      getImplementsList(myExpectedType),
      myTargetNameIsQualified || isImportExport && !BaseCreateFix.isExportWithoutFrom(original),
      isExportDefault);

    PsiElement result;
    JSClass newClass;
    // A default-import binding parses an export-default statement and takes its class expression;
    // every other case parses the text directly as a JSClass.
    if (!isExportDefault) {
      result = newClass = JSChangeUtil.createStatementPsiFromTextWithContext(declarationText, startFile, JSClass.class);
    }
    else {
      ES6ExportDefaultAssignment assignment = JSChangeUtil.createStatementPsiFromTextWithContext(declarationText, startFile, ES6ExportDefaultAssignment.class);
      assert assignment != null;
      result = assignment;
      newClass = (JSClassExpression)assignment.getExpression();
    }
    // Parsing can fail to produce the expected PSI type, and then nothing is inserted.
    if (result == null || newClass == null) return;

    // In TypeScript, members missing from the extended or implemented types are filled in on the
    // parsed copy before it is inserted.
    if (holder != null && holder.isTypeScript) {
      TypeScriptImplementMemberUtil.implementAllMissingMembersForMemberOwner(newClass, null);
    }

    // Walks up to the element that sits directly in the file, or that is a top-level statement of
    // embedded script content; the new declaration goes before it.
    PsiElement statement = PsiTreeUtil.findFirstParent(
      startElement, element -> element.getParent() instanceof JSFile ||
                               // top-level statement of embedded script content, not of an embedded expression or type
                               element.getParent() instanceof JSEmbeddedContent && !JSPsiImplUtils.isEmbeddedExpressionContent(element.getParent()) &&
                               !JSPsiImplUtils.isEmbeddedTypeContext(element.getParent()));
    // Anchoring on the leading comment keeps the new declaration from being placed between a
    // statement and its comment.
    PsiElement anchor = JSPsiImplUtils.findLeadingCommentOrSelf(statement);
    PsiElement parent = startFile;
    // For qualified names the parent becomes the resolved module, with its last child as the
    // anchor, or the resolved file, with a null anchor.
    if (myTargetNameIsQualified && startElement instanceof JSReferenceExpression) {
      JSExpression qualifier = ((JSReferenceExpression)startElement).getQualifier();
      if (qualifier instanceof JSReferenceExpression) {
        PsiElement scope = BaseCreateFix.resolveScopeFromQualifier((JSReferenceExpression)qualifier);
        if (scope instanceof TypeScriptModule || scope instanceof JSFile) {
          parent = scope;
          anchor = scope instanceof JSFile ? null : scope.getLastChild();
        }
      }
    }
    // addBefore returns the inserted element, so newClass is derived again from it rather than
    // from the parsed copy.
    result = parent.addBefore(result, anchor);
    newClass = result instanceof JSClass ? (JSClass) result : (JSClassExpression)((ES6ExportDefaultAssignment)result).getExpression();
    assert editor != null;
    assert newClass != null;
    // Navigation targets the file that holds the parent, which for a qualified name may be a
    // different file.
    BaseCreateFix.navigate(project, editor, newClass.getTextOffset(), parent.getContainingFile().getVirtualFile());

    // Only the newly added element is reformatted, not its surroundings.
    CodeStyleManager.getInstance(project).reformatNewlyAddedElement(result.getParent().getNode(), result.getNode());

    // The pointer's element may be gone after edits. A call with zero arguments gets no
    // constructor.
    JSArgumentList arguments = myConstructorArguments != null ? myConstructorArguments.getElement() : null;
    if (arguments != null && arguments.getArguments().length > 0) {
      PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(project);
      Document document = psiDocumentManager.getDocument(file);
      if (document == null) return;
      // Pending PSI changes are committed to the document of the edited file before the
      // constructor generator uses the editor; without a document the class stays without a
      // constructor.
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(document);
      ES6CreateConstructorFix.generateConstructor(newClass, arguments, editor);
    }
  }

  /**
   * Import/export elements are mapped to the element computed by
   * ES6PsiUtil.computeFromFileForImportExport; any other element is returned unchanged.
   */
  private static @Nullable PsiElement updateStartElement(PsiElement s) {
    if (s instanceof ES6ImportExportSpecifier || s instanceof ES6ImportedBinding) {
      return ES6PsiUtil.computeFromFileForImportExport(s);
    }
    return s;
  }

  /**
   * Builds the source text. Example: class "Foo", base "Base", interfaces ["I1","I2"], export set
   * gives "export class Foo extends Base implements I1,I2{\n}". exportDefault takes precedence
   * over export, and an empty base or interface list drops that clause.
   */
  private static String getDeclarationText(boolean isInterface,
                                           String className,
                                           @Nullable String baseClass,
                                           List<String> interfaceList,
                                           boolean export,
                                           boolean exportDefault) {
    StringBuilder builder = new StringBuilder();
    if (exportDefault) {
      builder.append("export default ");
    } else if (export) {
      builder.append("export ");
    }
    builder
      .append(isInterface ? "interface ": "class ")
      .append(className);
    if (!StringUtil.isEmpty(baseClass)) {
      builder.append(" extends ").append(baseClass);
    }
    if (!interfaceList.isEmpty()) {
      builder.append(" implements ").append(StringUtil.join(interfaceList, s -> s, ","));
    }
    builder.append("{\n}");
    return builder.toString();
  }

  /**
   * A named type supplies a base class only if it resolves to a class. For an intersection,
   * exactly one member must qualify: with A & B where both are classes, there is no extends
   * clause.
   */
  private @Nullable String getBaseClass(@Nullable JSType expectedType) {
    if (expectedType instanceof JSNamedType) {
      return getNameIfApplicable(expectedType, false);
    }
    else if (expectedType instanceof JSIntersectionTypeImpl) {
      List<String> classes = ContainerUtil.mapNotNull(((JSIntersectionTypeImpl)expectedType).getTypes(), t -> getNameIfApplicable(t, false));
      return classes.size() == 1 ? classes.get(0) : null;
    }
    return null;
  }

  /**
   * Collects every interface from a named or intersection type; any other type, including null,
   * yields an empty list.
   */
  private @NotNull List<String> getImplementsList(@Nullable JSType expectedType) {
    if (expectedType instanceof JSNamedType) {
      return ContainerUtil.createMaybeSingletonList(getNameIfApplicable(expectedType, true));
    }
    else if (expectedType instanceof JSIntersectionTypeImpl) {
      return ContainerUtil.mapNotNull(((JSIntersectionTypeImpl)expectedType).getTypes(), t -> getNameIfApplicable(t, true));
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Returns the type's code text only for a resolvable type whose interface flag matches the
   * request and whose name differs from the target name, so the new type never names itself in
   * extends or implements.
   */
  private @Nullable String getNameIfApplicable(@NotNull JSType expectedType, final boolean isInterface) {
    if (expectedType instanceof JSResolvableType) {
      final JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)expectedType).resolveType();
      final boolean interfaceAsExpected = resolvedTypeInfo.isInterface() == isInterface;
      if (!interfaceAsExpected) return null;

      final String name = expectedType.getTypeText(JSType.TypeTextFormat.CODE);
      final boolean nameNotClashes = !StringUtil.equals(name, myTargetName);
      return nameNotClashes ? name : null;
    }
    return null;
  }
}
