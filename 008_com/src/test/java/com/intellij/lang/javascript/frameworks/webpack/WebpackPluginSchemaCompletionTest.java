package com.intellij.lang.javascript.frameworks.webpack;

import backend.start.Start;
import com.intellij.codeInsight.completion.CompletionServiceImpl;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.JSTestFileTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Completion of webpack plug-ins' options in a webpack config, as the start's complete verb runs it: the application component
 * (Webpack4PluginProviderRegistrar) registers a schema provider per plug-in, JsonSchemaInJavaScriptCompletionContributor offers
 * the schema's property names. Behind the licence check: the setup registers JavaScript's file type itself, then boots the host.
 */
class WebpackPluginSchemaCompletionTest {
  @TempDir
  static Path dir;
  static Project project;

  /**
   * Every marker the tests use occurs once in this text, so indexOf finds the intended call: the
   * one in plugins, the third-party one, the one in a nested array and the one under "other".
   */
  static final String CONFIG = "const webpack = require('webpack');\nconst HtmlPlugin = require('html-webpack-plugin');\n" +
                               "const webpackConfig = {\n  plugins: [\n    new webpack.BannerPlugin({raw: true, }),\n" +
                               "    new HtmlPlugin({ti}),\n    [new webpack.BannerPlugin({e})]\n  ],\n  other: new webpack.BannerPlugin({e})\n};\nmodule.exports = webpackConfig;\n";

  @BeforeAll
  static void boot() throws IOException {
    JSTestFileTypes.register(JavaScriptSupportLoader.JAVASCRIPT);
    Files.writeString(dir.resolve("webpack.config.js"), CONFIG);
    // Same text as webpack.config.js; only the file name differs.
    Files.writeString(dir.resolve("build.js"), CONFIG);
    // Here the config is the object returned by a function exported as module.exports.
    Files.writeString(dir.resolve("webpack.prod.js"), "const webpack = require('webpack');\nmodule.exports = function (env) {\n" +
                                                      "  return {plugins: [new webpack.BannerPlugin({en})]};\n};\n");
    project = Start.boot(dir);
  }

  private static List<String> complete(String name, String marker) {
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString()));
    // The caret goes right after the marker, inside the options object.
    int at = file.getText().indexOf(marker) + marker.length();
    return CompletionServiceImpl.complete(file, at).stream().map(LookupElement::getLookupString).collect(Collectors.toList());
  }

  @Test
  void pluginOptionsComeFromThePluginsSchema() {
    List<String> banner = complete("webpack.config.js", "raw: true, ");
    assertTrue(banner.containsAll(List.of("banner", "entryOnly", "exclude")), banner.toString());
    // raw is already in the object, so it is not offered again.
    assertFalse(banner.contains("raw"), "an option given already");
    // a third-party plug-in: the variable its require() is assigned to
    assertTrue(complete("webpack.config.js", "HtmlPlugin({ti").contains("title"));
    // the object a function exported as module.exports returns
    assertTrue(complete("webpack.prod.js", "BannerPlugin({en").contains("entryOnly"));
  }

  @Test
  void onlyInThePluginsArrayOfAWebpackConfig() {
    assertFalse(complete("webpack.config.js", "[new webpack.BannerPlugin({e").contains("exclude"), "an array inside the plug-ins");
    assertFalse(complete("webpack.config.js", "other: new webpack.BannerPlugin({e").contains("exclude"), "not the plugins property");
    assertFalse(complete("build.js", "raw: true, ").contains("banner"), "a file not named after webpack");
  }
}
