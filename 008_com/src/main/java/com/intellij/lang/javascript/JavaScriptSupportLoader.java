package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSXHarmonyLanguageDialect;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript dialects and the plain JavaScript file type.
 */
public final class JavaScriptSupportLoader {
  /**
   * Same object as JavaScriptFileType.INSTANCE, so the plain file type and this constant never
   * differ.
   */
  public static final LanguageFileType JAVASCRIPT = JavaScriptFileType.INSTANCE;

  /**
   * Static fields initialize in textual order, so each dialect must be declared after every
   * dialect it names as a later argument.
   */
  public static final JSLanguageDialect JAVASCRIPT_1_5 = new JSLanguageDialect("JavaScript 1.5", DialectOptionHolder.JS_1_5, "js");
  public static final JSLanguageDialect JAVASCRIPT_1_6 = new JSLanguageDialect("JavaScript 1.6", DialectOptionHolder.JS_1_6, "js", JAVASCRIPT_1_5);
  public static final JSLanguageDialect JAVASCRIPT_1_7 = new JSLanguageDialect("JavaScript 1.7", DialectOptionHolder.JS_1_7, "js", JAVASCRIPT_1_6);
  public static final JSLanguageDialect JAVASCRIPT_1_8 = new JSLanguageDialect("JavaScript 1.8", DialectOptionHolder.JS_1_8, "js", JAVASCRIPT_1_7);
  /**
   * Names JAVASCRIPT_1_5, not JAVASCRIPT_1_8, although it is declared after the 1.x chain.
   */
  public static final JSLanguageDialect ECMA_SCRIPT_6 = new JSLanguageDialect("ECMAScript 6", DialectOptionHolder.ECMA_6, "es6", JAVASCRIPT_1_5);
  public static final JSLanguageDialect JSX_HARMONY = new JSXHarmonyLanguageDialect("JSX Harmony", DialectOptionHolder.JSX, "jsx", ECMA_SCRIPT_6);
  public static final JSLanguageDialect NASHORN_JS = new JSLanguageDialect("Nashorn JS", DialectOptionHolder.NASHORN, "js", ECMA_SCRIPT_6);
  /**
   * The only dialect naming two others: ECMA_SCRIPT_6 and JSX_HARMONY.
   */
  public static final JSLanguageDialect FLOW_JS = new JSLanguageDialect("Flow JS", DialectOptionHolder.FLOW, "flow", ECMA_SCRIPT_6, JSX_HARMONY);
  /**
   * Names no other dialect, like TYPESCRIPT.
   */
  public static final JSLanguageDialect ECMA_SCRIPT_L4 = new JSLanguageDialect("ECMA Script Level 4", DialectOptionHolder.ECMA_4, "as");
  public static final JSLanguageDialect GWT_DIALECT = new JSLanguageDialect("GWT JavaScript", DialectOptionHolder.GWT, "gwt", JAVASCRIPT_1_5);
  public static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", DialectOptionHolder.TS, "ts");
  public static final JSLanguageDialect TYPESCRIPT_JSX = new JSLanguageDialect("TypeScript JSX", DialectOptionHolder.TSX, "tsx", TYPESCRIPT);

  private JavaScriptSupportLoader() { }

  /** The registered file type of Flex markup (named MXML), or null where none is registered. */
  @Nullable
  public static com.intellij.openapi.fileTypes.FileType getMxmlFileType() {
    // Matches on the exact, case-sensitive name; the first match wins, and null means no MXML type
    // is registered.
    for (com.intellij.openapi.fileTypes.FileType type : com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getRegisteredFileTypes()) {
      if ("MXML".equals(type.getName())) return type;
    }
    return null;
  }

  /** Whether the file is a Flex markup (MXML) file. */
  public static boolean isFlexMxmFile(@Nullable PsiFile file) {
    // The original file is used so a copy of a file still finds its virtual file; a file with none
    // counts as not MXML.
    VirtualFile vFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return vFile != null && "mxml".equalsIgnoreCase(vFile.getExtension());
  }

  /** Whether the file is a Flex markup (MXML) or graphics (FXG) file, whose scripts are ActionScript. */
  public static boolean isMxmlOrFxgFile(@Nullable PsiFile file) {
    VirtualFile vFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    String extension = vFile == null ? null : vFile.getExtension();
    // equalsIgnoreCase returns false for a null argument, so a missing file or extension gives
    // false.
    return "mxml".equalsIgnoreCase(extension) || "fxg".equalsIgnoreCase(extension);
  }
}
