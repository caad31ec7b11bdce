/*
 * Supplies parameter-info signatures for TypeScript call argument lists. It first tries the
 * inherited JavaScript resolution, and only when that returns null does it fall back to the
 * TypeScript language service. The fallback asks the service for signature help at the caret
 * offset and waits on the reply within the configured timeout and quota. It then parses the reply
 * into function items paired with an empty substitutor.
 */
package com.intellij.lang.typescript.hint;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.javascript.JSParameterInfoHandler;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.parameterInfo.CreateParameterInfoContext;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceEvents;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceResponseParser;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptParameterInfoHandler extends JSParameterInfoHandler {
  @Nullable
  protected Stream<JSFunctionWithSubstitutor> fillSignaturesForArgumentList(CreateParameterInfoContext context,
                                                                            @NotNull JSArgumentList argList) {
    // A non-null base result always wins, so the language service is consulted only when local
    // resolution produced nothing.
    Stream<JSFunctionWithSubstitutor> result = super.fillSignaturesForArgumentList(context, argList);
    if (result != null) {
      return result;
    }

    PsiFile file = context.getFile();
    Project project = context.getProject();
    VirtualFile virtualFile = file.getVirtualFile();
    // The service path is used only when the project and file settings allow service-backed
    // parameter info; otherwise no signatures are offered.
    if (!TypeScriptLanguageServiceUtil.useServiceParameterInfo(project, virtualFile)) {
      return null;
    }

    Future<TypeScriptSignatureHelpResponse> future =
      TypeScriptLanguageServiceEvents.getService(project).getSignatureHelp(virtualFile, context.getEditor(), context.getOffset());

    // This blocks the caller until the future completes or the wait limits run out. A null
    // response ends the lookup without signatures.
    TypeScriptSignatureHelpResponse response = JSLanguageServiceUtil.awaitFuture(future, JSLanguageServiceUtil.getTimeout(), JSLanguageServiceUtil.QUOTA_MILLS, null);
    if (response == null) {
      return null;
    }

    List<JSFunctionItem> items = TypeScriptLanguageServiceResponseParser.parseFunctions(response);
    // Each parsed service signature is wrapped with the empty substitutor, so no generic type
    // substitution is applied to it.
    return items.stream().map(el -> new JSFunctionWithSubstitutor(el, JSTypeSubstitutor.EMPTY));
  }

  protected boolean skipTypeScript() {
    return false;
  }
}
