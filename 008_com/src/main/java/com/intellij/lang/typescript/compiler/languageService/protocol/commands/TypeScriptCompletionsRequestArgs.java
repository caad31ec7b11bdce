package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/**
 * The arguments of the completion at a place of a file.
 */
public class TypeScriptCompletionsRequestArgs extends TypeScriptFileLocationRequestArgs {
}
