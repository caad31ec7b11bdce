package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;

/**
 * The service's signatures of the call at a place: each signature's text before its parameters ("add("), after them ("): number"),
 * between them (", ") and its parameters' texts; the one it picked and the argument the place is at.
 */
public class TypeScriptSignatureHelpResponse implements JSLanguageServiceResponse {
  public SignatureHelpItem[] items;
  /**
   * Zero-based index into items of the signature the service picked.
   */
  public int selectedItemIndex;
  /**
   * Zero-based index of the argument the place is in: in "add(1, |" it is 1.
   */
  public int argumentIndex;

  /** One signature. */
  public static class SignatureHelpItem {
    public TypeScriptSymbolDisplayPart[] prefixDisplayParts;
    public TypeScriptSymbolDisplayPart[] suffixDisplayParts;
    public TypeScriptSymbolDisplayPart[] separatorDisplayParts;
    public SignatureHelpParameter[] parameters;
  }

  /** One parameter: its name and its text ("b?: string"). */
  public static class SignatureHelpParameter {
    public String name;
    public TypeScriptSymbolDisplayPart[] displayParts;
    /**
     * True where the parameter may be left out.
     */
    public boolean isOptional;
  }
}
