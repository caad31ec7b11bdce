/*
 * Runs the bundled CoffeeScript compilers inside Rhino. `compile` turns source text into
 * JavaScript, or into an error message. `sourceMap` uses the Redux compiler to write a `.js.map`
 * file next to a CoffeeScript file. `compileDirectory` walks a directory tree and calls
 * `sourceMap` for each CoffeeScript file. Each compiler call loads the compiler script into a
 * fresh scope between `Context.enter` and `Context.exit`. PSI reads go through read actions, and
 * the map file is written in a write action scheduled with `invokeAndWait`.
 */
package org.bralarex.compiler;

import com.google.common.io.CharStreams;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bralarex.lang.psi.CoffeeScriptFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptableObject;

public class CoffeeScriptCompiler {
  private static final Logger LOG = Logger.getInstance(CoffeeScriptCompiler.class.getName());

  @Nullable
  private static String readFileFromJar(@NotNull String resourceName) {
    ClassLoader classLoader = CoffeeScriptCompiler.class.getClassLoader();
    try {
      String content;
      try (InputStream inputStream = classLoader.getResourceAsStream(resourceName);
           Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
        content = CharStreams.toString(reader);
      }

      return content;
    }
    catch (IOException ioe) {
      LOG.error(ioe.getMessage(), ioe);
    }

    return null;
  }

  public static String compile(@NotNull String textToCompile) {
    String coffeeScriptJS = readFileFromJar("coffee-script.js");

    Context context = Context.enter();
    try {
      // Level -1 makes Rhino interpret the script rather than generate JVM bytecode for it.
      context.setOptimizationLevel(-1);
      ScriptableObject scope = context.initStandardObjects();
      context.evaluateString(scope, coffeeScriptJS, "original CoffeeScript compiler", 0, null);
      // The source is handed over as a global variable instead of being spliced into script text,
      // so quotes or newlines in it cannot break the call.
      scope.put("coffeeScriptSource", scope, textToCompile);
      return (String)context.evaluateString(scope, "CoffeeScript.compile(coffeeScriptSource);", "CoffeeScript compiler for JetBrains",
                                            0, null);
    }
    catch (JavaScriptException e) {
      String exceptionLocation = "";
      Object value = e.getValue();
      if (value instanceof ScriptableObject) {
        ScriptableObject nativeError = (ScriptableObject)value;
        Object locationObject = nativeError.get("location");
        if (locationObject instanceof ScriptableObject) {
          ScriptableObject location = (ScriptableObject)locationObject;
          Object first_line = location.get("first_line");
          if (first_line instanceof Number) {
            // The compiler reports zero-based positions, so first_line 0 is shown as "Line: 1";
            // the same applies to columns below.
            exceptionLocation += "\nLine: " + (((Number)first_line).intValue() + 1);
          }
          Object first_column = location.get("first_column");
          if (first_column instanceof Number) {
            exceptionLocation += "\nColumn: " + (((Number)first_column).intValue() + 1);
          }
        }
      }

      // Errors are returned as text rather than thrown, so callers get either JavaScript or this
      // message.
      return "Exception raised during CoffeeScript compilation:\n" + e.details() + exceptionLocation;
    }
    finally {
      Context.exit();
    }
  }

  public static void sourceMap(@NotNull PsiFile file) {
    PsiDirectory parentDirectory = ApplicationManager.getApplication().runReadAction((Computable<PsiDirectory>)file::getContainingDirectory);
    assert parentDirectory != null;

    final String coffeeScriptReduxJS = readFileFromJar("coffee-script-redux.js");
    Context context = Context.enter();
    String sourceMap = null;
    try {
      context.setOptimizationLevel(-1);
      ScriptableObject scope = context.initStandardObjects();

      // A `root` object is defined before the Redux script loads, because the expression below
      // reaches the compiler through `root.CoffeeScript`.
      context.evaluateString(scope, "var root = new Object();", "root", 0, null);
      context.evaluateString(scope, coffeeScriptReduxJS, "coffee-script-redux.js", 0, null);
      scope.put("coffeeScriptSource", scope, ApplicationManager.getApplication().runReadAction((Computable<String>)file::getText));

      // The file text is parsed, compiled and turned into a source map in a single expression, and
      // the result is converted to a Java string.
      sourceMap = Context.toString(context.evaluateString(scope, "root.CoffeeScript.sourceMap(root.CoffeeScript.compile(root.CoffeeScript.parse.apply(root, [coffeeScriptSource])))", "test", 0, null));
    } catch (JavaScriptException jse) {
      // Errors thrown by the script, such as syntax errors, are only logged at info level;
      // `sourceMap` stays null, so no file is written.
      LOG.info(String.format("Can't generate source maps for: %s", file.getName()));
    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
    } finally {
      Context.exit();
    }

    if (sourceMap != null) {
      String suffixToReplace;
      // `.js.coffee` must be tested before `.coffee`, because both match it. "app.js.coffee" gives
      // "app.js.map", "app.coffee" also gives "app.js.map", and any other name gets ".js.map"
      // appended whole.
      if (file.getName().endsWith(".js.coffee")) {
        suffixToReplace = ".js.coffee";
      }
      else if (file.getName().endsWith(".coffee")) {
        suffixToReplace = ".coffee";
      }
      else {
        suffixToReplace = "";
      }
      final String sourceMapFileName = file.getName().substring(0, file.getName().length() - suffixToReplace.length()) + ".js.map";
      // Every occurrence of "unknown" in the map text is replaced with the file's name.
      final String finalSourceMap = sourceMap.replaceAll("unknown", file.getName());
      // The write action runs on the event dispatch thread through `invokeAndWait`, so the caller
      // blocks until the map file has been written or the error logged.
      ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
        FileWriter fw = null;
        try {
          fw = new FileWriter(parentDirectory.getVirtualFile().getPath() + "/" + sourceMapFileName);
          fw.write(finalSourceMap);
        } catch (IOException e1) {
          LOG.error(e1.getMessage(), e1);
        } finally {
          if (fw != null) {
            try {
              fw.flush();
              fw.close();
            } catch (IOException e1) {
              LOG.error(e1.getMessage(), e1);
            }
          }
        }
      }));
    }
  }


  public static void compileDirectory(@NotNull PsiDirectory directory, @Nullable ProgressIndicator indicator) {
    Ref<PsiFile[]> filesRef = new Ref<>();
    ApplicationManager.getApplication().runReadAction(() -> filesRef.set(directory.getFiles()));
    // The file list was taken as a snapshot inside a read action; cancellation is checked before
    // each file, which stops only this loop at this level.
    for (PsiFile file : filesRef.get()) {
      if (indicator != null && indicator.isCanceled()) {
        break;
      }
      if (file instanceof PsiDirectory) {
        compileDirectory((PsiDirectory)file, indicator);
      } else if (file instanceof CoffeeScriptFile) {
        if (indicator != null) {
          indicator.setText("Source maps for: " + file.getName());
        }
        sourceMap(file);
      }
    }
    // Subdirectories are gathered in a second read action, and the recursion runs outside it; the
    // second loop checks cancellation again before each subdirectory.
    List<PsiDirectory> subdirectories = new ArrayList<>();
    ApplicationManager.getApplication().runReadAction(() -> {
      for (VirtualFile child : directory.getVirtualFile().getChildren()) {
        PsiDirectory subdirectory = child.isDirectory() ? directory.findSubdirectory(child.getName()) : null;
        if (subdirectory != null) subdirectories.add(subdirectory);
      }
    });
    for (PsiDirectory subdirectory : subdirectories) {
      if (indicator != null && indicator.isCanceled()) {
        break;
      }
      compileDirectory(subdirectory, indicator);
    }
  }
}
