/*
 * Extends the base store-and-update step so that the new level is also pushed to file properties
 * through a language-level pusher, and then the pusher updates the project's JavaScript libraries.
 * The push is skipped when the project has no PushedFilePropertiesUpdater component, but the
 * library update still runs.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.dialects.JSLanguageLevelPusher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;

import org.jetbrains.annotations.Nullable;

public class JSRootConfigurationImpl extends JSRootConfigurationBase {

  public JSRootConfigurationImpl(final Project project) {
    super(project);
  }

  @Override
  public void storeLanguageLevelAndUpdateCaches(@Nullable final JSLanguageLevel languageLevel) {
    super.storeLanguageLevelAndUpdateCaches(languageLevel);
    // The same pusher instance is used for both the push and the library update that follows.
    JSLanguageLevelPusher pusher = new JSLanguageLevelPusher();
    final PushedFilePropertiesUpdater propertiesUpdater = myProject.getComponent(PushedFilePropertiesUpdater.class);
    if (propertiesUpdater != null) {
      propertiesUpdater.pushAll(new FilePropertyPusher[]{pusher});
    }

    pusher.updateJSLibraries(myProject);
  }
}
