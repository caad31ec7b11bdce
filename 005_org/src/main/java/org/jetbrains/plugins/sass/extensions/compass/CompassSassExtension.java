package org.jetbrains.plugins.sass.extensions.compass;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.extensions.SassExtension;
import org.jetbrains.plugins.sass.extensions.SassExtensionFunctionInfo;

/**
 * The Compass framework as a Sass extension. It is on in a module whose project has a Compass configuration (config.rb at the top of
 * the project), unless turned off in the module's Compass settings; its functions are those of the Ruby module
 * Compass::SassExtensions::Functions, and its style sheets are in the configuration's sass_dir.
 */
public class CompassSassExtension extends SassExtension {
  public static final String CONFIG_FILE_NAME = "config.rb";
  /**
   * Kept as module user data, which lives in memory only. Without a stored value, the config.rb
   * check decides.
   */
  private static final Key<Boolean> ENABLED = Key.create("compass.enabled");
  /**
   * MULTILINE lets "^" match at each line, so "sass_dir = 'sass'" is found on any line; only the
   * first match is used.
   */
  private static final Pattern SASS_DIR = Pattern.compile("^\\s*sass_dir\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.MULTILINE);

  @Override
  public String getName() {
    return "Compass";
  }

  @Override
  protected boolean isAvailableInModule(@NotNull Module module) {
    return isEnabled(module);
  }

  /** Whether Compass is on in the module: as set in its settings, else whether its project has a Compass configuration. */
  public boolean isEnabled(@NotNull Module module) {
    Boolean enabled = module.getUserData(ENABLED);
    // A stored setting wins, so false turns Compass off even when config.rb is there.
    return enabled != null ? enabled : findConfigFile(module) != null;
  }

  public void setEnabled(@NotNull Module module, boolean enabled) {
    module.putUserData(ENABLED, enabled);
  }

  @Nullable
  public VirtualFile findConfigFile(@NotNull Module module) {
    VirtualFile baseDir = module.getProject().getBaseDir();
    // With no project base folder there is no configuration.
    return baseDir == null ? null : baseDir.findChild(CONFIG_FILE_NAME);
  }

  @Nullable
  @Override
  public SassExtensionFunctionInfo findCustomFunctionByName(@NotNull String name) {
    // No functions are listed here. Those of Compass come by the Ruby module that
    // getRubyModulesWithFunctionExtensions names.
    return null;
  }

  @NotNull
  @Override
  public Collection<SassExtensionFunctionInfo> getCustomFunctions() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public Collection<String> getRubyModulesWithFunctionExtensions() {
    return Collections.singletonList("Compass::SassExtensions::Functions");
  }

  /** The configuration's sass_dir, when Compass is on in the module and the folder is there. */
  @NotNull
  @Override
  public Collection<? extends VirtualFile> getStylesheetsRoots(@NotNull Module module) {
    VirtualFile config = findConfigFile(module);
    // Without config.rb there is no sass_dir, even when Compass is turned on by hand.
    if (config == null || !isEnabled(module)) return Collections.emptyList();
    try {
      Matcher m = SASS_DIR.matcher(new String(config.contentsToByteArray(), StandardCharsets.UTF_8));
      // The path is taken relative to the folder of config.rb. A missing folder, or a file rather
      // than a folder, gives no root.
      VirtualFile root = m.find() ? config.getParent().findFileByRelativePath(m.group(1)) : null;
      return root != null && root.isDirectory() ? Collections.singletonList(root) : Collections.emptyList();
    }
    catch (IOException e) {
      // An unreadable config.rb gives no roots rather than an error.
      return Collections.emptyList();
    }
  }
}
