/*
 * Works out the type of an element found by resolve by passing most of the work to a wrapped
 * JSTypeEvaluationProcessor. It computes two cases itself: a JavaScript file becomes a record type
 * made from its exports, and a class expression becomes a record type built from the class. Either
 * type is handed to the dialect's type evaluation helper with this object as the processor, so it
 * comes back through process and reaches the wrapped processor. Any other element, or a file with
 * no usable exports, goes straight to the wrapped processor.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeFromResolveResultProcessor extends ResolveProcessor implements JSTypeEvaluationProcessor {
  /**
   * Receives every result, both the ones this wrapper builds and the ones it just forwards;
   * getResult reads its result back from here.
   */
  private final JSTypeEvaluationProcessor myTypeProcessor;

  public JSTypeFromResolveResultProcessor(@NotNull JSTypeEvaluationProcessor typeProcessor) {
    super(null);
    myTypeProcessor = typeProcessor;
  }

  public void processResolvedElement(@NotNull PsiElement element, @NotNull JSEvaluationResultContext evaluateContext) {
    if (element instanceof JSFile) {
      // A file resolves to the shape of its module: one property per named export plus "default".
      final JSSimpleRecordTypeImpl moduleExportsType = buildRecordTypeFromModuleExports((JSFile)element, element);
      // Null means the file had no named or default export to describe, so control falls through
      // to the plain delegation at the end.
      if (moduleExportsType != null) {
        JSDialectSpecificHandlersFactory.forElement(element)
                                        .getTypeEvaluationHelper()
                                        .applyContextAndProcess(moduleExportsType, (JSEvaluateContext)evaluateContext, element, this);
        return;
      }
    }
    else if (element instanceof JSClassExpression) {
      // The class expression is typed by its structure as a record type, not passed to the wrapped
      // processor as an element.
      final JSRecordType type = TypeScriptTypeParser.buildTypeFromClass((JSClass)element, true);
      JSDialectSpecificHandlersFactory.forElement(element)
                                      .getTypeEvaluationHelper()
                                      .applyContextAndProcess(type, (JSEvaluateContext)evaluateContext, element, this);
      return;
    }

    // Reached for every element that is neither a file nor a class expression, and for a file
    // whose exports gave no members.
    myTypeProcessor.processResolvedElement(element, evaluateContext);
  }

  public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    myTypeProcessor.process(type, evaluateContext, source);
  }

  public void processNamespace(@NotNull JSNamespace namespace, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    myTypeProcessor.processNamespace(namespace, evaluateContext, source);
  }

  public void setUnknownElement(@NotNull PsiElement element) {
    myTypeProcessor.setUnknownElement(element);
  }

  @Nullable
  public JSTypeEvaluationResult getResult() {
    return myTypeProcessor.getResult();
  }

  /**
   * Returns true for every element, so a scope walk driving this processor never stops here and
   * collects nothing; types arrive only through the JSTypeEvaluationProcessor methods.
   */
  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    return true;
  }

  @Nullable
  private static JSSimpleRecordTypeImpl buildRecordTypeFromModuleExports(@NotNull JSFile file, @NotNull PsiElement place) {
    final ArrayList<PsiElement> exportedMembers = ContainerUtil.newArrayList();
    // The inner scope processor keeps every exported element, in the order the export processor
    // reports them, including elements without a name; those are filtered out below.
    ES6PsiUtil.ES6ExportedElementsProcessor exportedMembersProcessor = new ES6PsiUtil.ES6ExportedElementsProcessor(new PsiScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        exportedMembers.add(element);
        return true;
      }
    });
    // Exports are gathered with an empty evaluation context, so the caller's context does not
    // affect which members are found.
    QualifiedItemProcessor.processResolvedElement(file, JSEvaluateContext.fromEvaluationResultContext(JSEvaluationResultContext.EMPTY), exportedMembersProcessor, place);

    final boolean isTypeScript = DialectDetector.isTypeScript(file);
    // Members are optional in plain JavaScript and required in TypeScript; the same flag is used
    // for the default export.
    final boolean isOptional = !isTypeScript;
    final ArrayList<JSRecordType.TypeMember> typeMembers = ContainerUtil.newArrayList();
    for (PsiElement member : exportedMembers) {
      final JSNamedElement named = member instanceof JSNamedElement ? (JSNamedElement)member : null;
      // Elements that are not named, or whose name is null or empty, add no property.
      if (named != null && !StringUtil.isEmpty(named.getName())) {
        typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(named.getName(), JSTypeUtils.getTypeOfElement(named), isOptional, named));
      }
    }

    JSElement defaultExport = ES6PsiUtil.findDefaultExport(file);
    if (defaultExport instanceof JSExportAssignment) {
      // For "export default <expr>" the property is typed from the exported expression, but the
      // assignment itself is kept as the member's source element.
      JSElement initializer = ((JSExportAssignment)defaultExport).getStubSafeElement();
      if (initializer != null) {
        typeMembers.add(getDefaultPropertyFromExportedElement(defaultExport, JSTypeUtils.getTypeOfElement(initializer), isOptional));
      }
    }
    else if (defaultExport instanceof ES6ExportSpecifierAlias) {
      final PsiElement aliased = ((ES6ExportSpecifierAlias)defaultExport).findAliasedElement();
      if (aliased != null) {
        // The aliased element is cast to JSElement, so an alias target must be a JSElement; here
        // it is both the source and the origin of the type.
        typeMembers.add(getDefaultPropertyFromExportedElement((JSElement)aliased, JSTypeUtils.getTypeOfElement(aliased), isOptional));
      }
    }

    // With no members, for example a file that exports nothing, null is returned rather than an
    // empty record.
    if (!typeMembers.isEmpty()) {
      return new JSSimpleRecordTypeImpl(JSTypeSourceFactory.createTypeSource(file, isTypeScript), typeMembers);
    }

    return null;
  }

  @NotNull
  private static JSRecordType.TypeMember getDefaultPropertyFromExportedElement(@NotNull JSElement exported, @Nullable JSType type, boolean isOptional) {
    // The default export always appears under the literal property name "default", as it does on
    // an ES module namespace object.
    return new JSRecordTypeImpl.PropertySignatureImpl("default", type, isOptional, exported);
  }
}
