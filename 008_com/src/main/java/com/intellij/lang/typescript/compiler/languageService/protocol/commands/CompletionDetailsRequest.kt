/*
 * Builds a cacheable "completionEntryDetails" command whose arguments hold the requested entry
 * names, converted from the collection into an array.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand

class CompletionDetailsRequest(entryNames: Collection<String>) :
    TypeScriptCommandWithArguments<CompletionDetailsRequestArgs>(
        "completionEntryDetails",
        CompletionDetailsRequestArgs(entryNames.toTypedArray())
    ),
    JSLanguageServiceCacheableCommand
