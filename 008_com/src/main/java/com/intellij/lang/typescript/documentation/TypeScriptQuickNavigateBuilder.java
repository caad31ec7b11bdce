/*
 * Builds the hover (quick-navigate) text for TypeScript elements. It first asks the TypeScript
 * language service for quick info and falls back to the JavaScript builder when that gives
 * nothing. The service request is only sent after checks on the thread, the settings, the dialect,
 * the file and the service state, and the answer is awaited for a bounded time. The other
 * overrides change how the inherited builder renders variable initializers, class headers and
 * variable types.
 */
package com.intellij.lang.typescript.documentation;

import com.google.gson.Gson;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.actions.JSShowTypeInfoAction;
import com.intellij.lang.javascript.documentation.JavaScriptQuickNavigateBuilder;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.QuickInfoCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptQuickNavigateBuilder extends JavaScriptQuickNavigateBuilder {

  /**
   * Upper bound, in milliseconds, on how long a hover waits for the service answer.
   */
  public static final int TIMEOUT_MILLIS = 300;

  @Nullable
  @Override
  protected String getQuickNavigateInfoForNavigationElement(@NotNull PsiElement element, @NotNull PsiElement originalElement) {

    if (!isWhitelisted(originalElement)) {
      // ask the language service first, waiting only a short time for its answer
      Future<String> future = requestServiceQuickInfo(element, originalElement);
      // The future is null when requestServiceQuickInfo declines to send a request. Any null or
      // empty result drops through to the inherited builder below.
      String serviceResult = JSLanguageServiceUtil.awaitFuture(future, TIMEOUT_MILLIS);
      if (!StringUtil.isEmpty(serviceResult)) {
        // The service returns plain text, so it is escaped: a type such as Array<string> must show
        // its angle brackets literally.
        return StringUtil.escapeXmlEntities(serviceResult);
      }
    }

    return super.getQuickNavigateInfoForNavigationElement(element, originalElement);
  }

  /**
   * A `this` expression or a TypeScript `this` type always takes the inherited builder's path.
   */
  private static boolean isWhitelisted(@NotNull PsiElement originalElement) {
    // elements for which the service is not asked for quick info
    return originalElement instanceof JSThisExpression || originalElement instanceof TypeScriptThisType;
  }

  @Nullable
  private static Future<String> requestServiceQuickInfo(@NotNull PsiElement element, @NotNull PsiElement originalElement) {
    // On the event dispatch thread no request is started, so a hover there never waits on the
    // service. Unit-test mode is exempt so tests still reach the request path.
    if (ApplicationManager.getApplication().isDispatchThread() && !ApplicationManager.getApplication().isUnitTestMode()) {
      return null;
    }

    final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(element.getProject());
    // Both the general service switch and the quick-navigate switch must be enabled.
    if (!settings.useService() || !settings.isUseServiceQuickNavigate()) {
      return null;
    }

    if (!DialectDetector.isTypeScript(originalElement)) {
      return null;
    }

    final VirtualFile file = PsiUtilCore.getVirtualFile(originalElement);
    if (file == null) {
      return null;
    }

    final TypeScriptCompilerService service = TypeScriptCompilerService.getServiceForFile(element.getProject(), file);
    // Only an already-created service is used; no service is started here.
    if (service == null || !service.isServiceCreated()) {
      return null;
    }

    // The query offset is moved to the name identifier, so for `class Foo {}` it lands on Foo
    // rather than on the declaration's first token. coalesce keeps the original element when there
    // is no identifier.
    if (originalElement instanceof PsiNameIdentifierOwner) {
      PsiElement identifier = ((PsiNameIdentifierOwner)originalElement).getNameIdentifier();
      originalElement = ObjectUtils.coalesce(identifier, originalElement);
    }
    else if (originalElement instanceof JSReferenceExpression) {
      // For a qualified reference such as a.b, the offset points at b instead of a.
      originalElement = ObjectUtils.coalesce(((JSReferenceExpression)originalElement).getReferenceNameElement(), originalElement);
    }
    final TextRange range = originalElement.getTextRange();
    final int offset = range.getStartOffset();


    TypeScriptFileLocationRequestArgs location = new TypeScriptFileLocationRequestArgs();
    Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(originalElement.getContainingFile());
    // The document is needed to turn the offset into the position placed in the request, so
    // without one no request is made.
    if (document == null) return null;
    TypeScriptLanguageServiceUtil.fillFilePosition(location, file, document, offset);

    QuickInfoCommand command = new QuickInfoCommand(location);

    return service.sendCommand(
      command,
      (serviceObject, answer) -> {
        final Gson gson = JSLanguageServiceUtil.getGson(service);
        final TypeScriptQuickInfoResponse response =
          TypeScriptLanguageServiceUtil.deserialize(gson, answer, TypeScriptQuickInfoResponse.class);
        return response == null ? null : response.displayString;
      }
    );
  }

  @Override
  protected void appendVariableInitializer(@NotNull JSVariable variable, @NotNull StringBuilder result) {
    // TypeScript const variables never show an initializer.
    if (variable instanceof TypeScriptVariable && variable.isConst()) {
      // no initializer is shown for TS const variables
      return;
    }
    // super is called only when the initializer is a literal or a reference; any other initializer
    // adds nothing.
    String text = variable.getLiteralOrReferenceInitializerText();
    if (text != null) {
      super.appendVariableInitializer(variable, result);
    }
  }

  @Override
  protected void appendClassExtendsAndImplements(@NotNull JSClass jsClass, @NotNull String packageNameOrEmptyString, @NotNull StringBuilder result) {
    // Type aliases get no extends or implements part.
    if (jsClass instanceof TypeScriptTypeAlias) {
      return;
    }
    super.appendClassExtendsAndImplements(jsClass, packageNameOrEmptyString, result);
  }

  @Override
  protected JSType getVariableOrFieldType(@NotNull JSTypeDeclarationOwner variable) {
    // This uses the same type computation as the show-type-info action, so the hover and that
    // action report the same type.
    return JSShowTypeInfoAction.getTypeForDocumentation(variable);
  }
}
