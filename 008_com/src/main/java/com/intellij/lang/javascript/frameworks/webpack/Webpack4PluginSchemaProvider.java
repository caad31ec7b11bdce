/*
 * Supplies a webpack 4 plugin's JSON schema for the options object passed to that plugin's
 * constructor in a webpack config. One instance serves one plugin, and its name fixes the schema
 * path at construction. isAvailable first checks the webpack version, inspection settings and
 * file. It then walks up the PSI from the element to check that it sits in new Plugin(...) inside
 * the top-level plugins array. Built-in plugins are recognised by the callee text, third-party
 * ones through the variable holding their require call.
 */
package com.intellij.lang.javascript.frameworks.webpack;

import com.intellij.lang.javascript.json.JSJsonLikePsiWalker;
import com.intellij.lang.javascript.json.JsonSchemaInJavaScriptProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;

import org.jetbrains.annotations.NotNull;

public class Webpack4PluginSchemaProvider implements JsonSchemaInJavaScriptProvider {

  private final String myPluginName;
  private final boolean myIsThirdParty;
  private final String myPluginPath;

  String getPluginName() {
    return myPluginName;
  }

  public Webpack4PluginSchemaProvider(@NotNull String pluginName, boolean isThirdParty) {
    myPluginName = pluginName;
    myIsThirdParty = isThirdParty;
    myPluginPath = pluginNameToPath(myPluginName, myIsThirdParty);
  }

  private boolean isInSuitableInvocation(@NotNull PsiElement element) {
    PsiElement cur = element;
    // Climbs through the node kinds an options literal is built from; any other node type means
    // the element is not plain option data. The walk stops at a statement boundary, the file or
    // embedded content.
    while (cur != null && !JSJsonLikePsiWalker.isTerminalInStatement(cur) && !(cur instanceof PsiFile) && !(cur instanceof JSEmbeddedContent)) {
      if (cur instanceof JSProperty ||
          cur instanceof JSLiteralExpression ||
          cur instanceof JSObjectLiteralExpression ||
          cur instanceof JSArrayLiteralExpression ||
          cur instanceof JSReferenceExpression ||
          cur instanceof LeafPsiElement
        ) {
        cur = cur.getParent();
        continue;
      }
      return false;
    }

    // Only an argument list ending the climb counts, so the options must be a direct constructor
    // argument.
    if (!(cur instanceof JSArgumentList)) return false;

    PsiElement parent = cur.getParent();
    if (!(parent instanceof JSNewExpression)) return false;
    JSNewExpression newExpression = (JSNewExpression)parent;

    final JSExpression methodExpression = newExpression.getMethodExpression();
    if (!(methodExpression instanceof JSReferenceExpression)) return false;

    if (!matchPluginName(methodExpression)) {
      return false;
    }

    // The new expression must be an element of an array that is the value of a property named
    // plugins.
    PsiElement maybeArrayExpression = newExpression.getParent();
    if (!(maybeArrayExpression instanceof JSArrayLiteralExpression)) return false;

    PsiElement maybeProperty = maybeArrayExpression.getParent();

    if (maybeProperty instanceof JSProperty) {
      if (!"plugins".equals(((JSProperty)maybeProperty).getName())) {
        return false;
      }
    }
    else {
      return false;
    }

    return WebpackInJavaScriptJsonSchemaProvider.isInTopLevelObject(maybeArrayExpression);
  }

  private boolean matchPluginName(JSExpression methodExpression) {
    if (myIsThirdParty) {
      // third party plugins are matched by the variable holding require("<plugin id>")
      JSFile file = (JSFile)methodExpression.getContainingFile();
      // Only the first top-level single-variable declaration requiring this package id decides.
      // For const HtmlPlugin = require("html-webpack-plugin"), new HtmlPlugin(...) matches and any
      // other callee does not.
      for (JSSourceElement statement : file.getStatements()) {
        if (statement instanceof JSVarStatement) {
          JSInitializerOwner[] inits = ((JSVarStatement)statement).getVariables();
          if (inits.length != 1) continue;
          final JSExpression initializer = inits[0].getInitializer();
          if (initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall()) {
            JSExpression[] arguments = ((JSCallExpression)initializer).getArguments();
            if (arguments.length != 1) continue;
            JSExpression arg = arguments[0];
            if (!(arg instanceof JSLiteralExpression)) continue;
            if (myPluginName.equals(((JSLiteralExpression)arg).getStringValue())) {
              return methodExpression.getText().equals(inits[0].getName());
            }
          }
        }
      }
      return false;
    }
    else {
      // Suffix match, so both new BannerPlugin(...) and new webpack.BannerPlugin(...) match
      // BannerPlugin, and webpack.optimize.MinChunkSizePlugin matches optimize.MinChunkSizePlugin.
      return methodExpression.getText().endsWith(myPluginName);
    }
  }

  @Override
  public boolean isAvailable(@NotNull PsiElement element) {
    // Cheap project-level checks run before the PSI walk.
    if (WebpackUtil.getWebpackVersion(element.getProject()) != WebpackUtil.WebpackVersion.LIKE4) {
      return false;
    }

    if (!WebpackInJavaScriptJsonSchemaProvider.isWebpackInspectionAllowed(element)) {
      return false;
    }
    return isApplicable(element);
  }

  private boolean isApplicable(PsiElement element) {
    // The null check comes first because the later checks read the containing file.
    return element.getContainingFile() != null &&
           WebpackInJavaScriptJsonSchemaProvider.isAvailableForFile(element.getContainingFile()) &&
           WebpackInJavaScriptJsonSchemaProvider.isInSupportedArea(element) &&
           isInSuitableInvocation(element);
  }

  @Override
  public VirtualFile getSchemaFile() {
    // The path is relative to the schema resources, e.g.
    // /jsonSchemas/webpackPlugins/optimize/MinChunkSizePlugin.json.
    return WebpackInJavaScriptJsonSchemaProvider.loadFile("/jsonSchemas/webpackPlugins/" + myPluginPath);

  }

  private static String pluginNameToPath(String pluginName, boolean isThirdParty) {
    if (!isThirdParty) {
      // Only the first dot splits: optimize.MinChunkSizePlugin gives
      // optimize/MinChunkSizePlugin.json, while BannerPlugin gives BannerPlugin.json.
      int dotIndex = pluginName.indexOf('.');

      if (dotIndex == -1) {
        return pluginName + ".json";
      }
      String folderName = pluginName.substring(0, dotIndex);
      String fileName = pluginName.substring(dotIndex + 1);
      return folderName + "/" + fileName + ".json";
    }
    else {
      // Hyphen-separated tokens are capitalized and joined: html-webpack-plugin gives
      // thirdParty/HtmlWebpackPlugin.json.
      String[] tokens = pluginName.split("-");
      final StringBuilder sb = new StringBuilder("thirdParty/");
      for (String s : tokens) {
        sb.append(StringUtil.capitalize(s));
      }
      sb.append(".json");
      return sb.toString();
    }
  }
}
