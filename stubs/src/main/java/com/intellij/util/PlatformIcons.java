// Stand-in for the host IDE's platform: the common node icons, blank placeholders of 16x16.
package com.intellij.util;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon METHOD_ICON = EmptyIcon.create(16);
  Icon PUBLIC_ICON = EmptyIcon.create(16);
  Icon PRIVATE_ICON = EmptyIcon.create(16);
  Icon PROTECTED_ICON = EmptyIcon.create(16);
  Icon FUNCTION_ICON = EmptyIcon.create(16);
  Icon CLASS_ICON = EmptyIcon.create(16);
  Icon PARAMETER_ICON = EmptyIcon.create(16);
  Icon VARIABLE_ICON = EmptyIcon.create(16);
  Icon FIELD_ICON = EmptyIcon.create(16);
  Icon PROPERTY_ICON = EmptyIcon.create(16);
}
