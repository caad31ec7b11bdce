/*
 * Adds a color picker to the data source name text field: a round icon drawn in the chosen color
 * that opens, on click, a list popup of the project's named file colors plus "No color", the
 * current custom color and "Custom...". The pending choice lives in myColorString. reset loads it
 * from the data source's stored color, setChosenColor updates it, repaints the field and clears
 * the controller's modified cache, isModified compares it with the stored color, and apply writes
 * it in a write action and then refreshes open editors and the database tool window. A color
 * string is either a file color name resolved by FileColorManager or a hex code produced by the
 * custom chooser.
 */
package com.intellij.database.dataSource;

import com.intellij.database.actions.AssignColorAction;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.psi.DbPsiFacadeImpl;
import com.intellij.database.view.DatabaseColorManager;
import com.intellij.ide.ui.laf.darcula.ui.TextFieldWithPopupHandlerUI;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.GraphicsConfig;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.ColorChooser;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.FileColorManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.fields.ExtendableTextComponent;
import com.intellij.ui.components.fields.ExtendableTextField;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.ColorIcon;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DatabaseNameColorExtension implements ExtendableTextComponent.Extension {
  private static final String CUSTOM = "Custom...";
  private static final String NO_COLOR = "No color";

  private static final int ICON_SIZE = EmptyIcon.ICON_16.getIconWidth();

  private static final String SHORTCUT_ACTION = "ExpandExpandableComponent";

  /**
   * Themes can override these through the named keys; the fallback is the same gray at 50% and 90%
   * alpha.
   */
  private static final Color ICON_COLOR = JBColor.namedColor("Component.iconColor", ColorUtil.withAlpha(new JBColor(0x7F8B91, 0x7F8B91), .5));
  private static final Color ICON_COLOR_HOVERED = JBColor.namedColor("Component.hoverIconColor", ColorUtil.withAlpha(new JBColor(0x7F8B91, 0x7F8B91), .9));

  /**
   * Both icons read myColorString at paint time, so a new choice only needs a repaint, not new
   * icons.
   */
  final Icon icon = createColorIcon(false);
  final Icon iconHovered = createColorIcon(true);
  private final DatabaseNameComponent myNameComponent;
  /**
   * Null means no color; otherwise a file color name or a hex string.
   */
  private String myColorString = null;

  private List<String> myStandardColors;

  DatabaseNameColorExtension(@NotNull DatabaseNameComponent nameComponent) {
    myNameComponent = nameComponent;
    myStandardColors = getStandardColors();
    // getElement casts the configurable to AbstractDataSourceConfigurable, so any other
    // configurable is rejected up front.
    if (!(myNameComponent.getConfigurable() instanceof AbstractDataSourceConfigurable)) throw new AssertionError();
  }

  private Project getProject() {
    return myNameComponent.getConfigurable().getProject();
  }

  private ExtendableTextField getTextField() {
    return myNameComponent.getNameField();
  }

  @NotNull
  static Icon createColorIcon(@Nullable Color color) {
    // A null color gives a blank 16-pixel icon, which is what the "No color" and "Custom..." popup
    // entries show.
    return color == null ? EmptyIcon.ICON_16 : new RoundColorIcon(ICON_SIZE, color);
  }

  @NotNull
  Icon createColorIcon(boolean hovered) {
    //noinspection UseJBColor
    return new RoundColorIcon(ICON_SIZE, ICON_COLOR) {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        // With a chosen color the circle is filled with it and given the normal gray border;
        // without one it is filled with the field background so it looks empty, turning the hover
        // gray when hovered.
        Color fillColor = myColorString != null ? getColor(myColorString, getProject()) : hovered ? ICON_COLOR_HOVERED : getTextField().getBackground();
        Color border = myColorString != null ? ICON_COLOR : hovered ? ICON_COLOR_HOVERED : ICON_COLOR;
        doPaint(g, x, y, fillColor, border);
      }
    };
  }

  /**
   * Filled once from the project's color names and never refreshed afterwards.
   */
  private List<String> getStandardColors() {
    if (myStandardColors == null) {
      myStandardColors = ContainerUtil.newArrayList(FileColorManager.getInstance(getProject()).getColorNames());
    }
    return myStandardColors;
  }

  public void apply(@NotNull AbstractDataSource dataSource) {
    // The color change is made inside a write action; the refresh calls afterwards make open
    // editors and the tool window show the new color.
    WriteAction.run(() -> {
      DatabaseColorManager.setColorName(getElement(dataSource), myColorString, false, false);
    });
    AssignColorAction.updateOpenFileEditors(getProject());
    AssignColorAction.updateDatabaseToolwindow(getProject());
  }

  public void reset(@NotNull AbstractDataSource dataSource) {
    // The Ref is passed as an out parameter and is not read here.
    myColorString = DatabaseColorManager.getColorName(getElement(dataSource), Ref.create(false));
    getTextField().repaint();
  }

  void setChosenColor(@Nullable String colorName) {
    myColorString = colorName;
    getTextField().repaint();
    // Clearing the cache makes the dialog recompute its modified state instead of reusing a stale
    // answer.
    myNameComponent.getConfigurable().getController().clearModifiedCache();
  }

  @NotNull
  private DbElement getElement(@NotNull AbstractDataSource dataSource) {
    DataSourceManager<?> manager = ((AbstractDataSourceConfigurable) myNameComponent.getConfigurable()).getManager();
    // Colors are stored against a wrapper element built from the data source and its manager, so
    // apply, reset and isModified all go through this one method.
    return ((DbPsiFacadeImpl)DbPsiFacade.getInstance(getProject())).createDataSourceWrapperElement(dataSource, manager);
  }

  public boolean isModified() {
    // Compares against the configurable's target data source, not against a copy being edited.
    AbstractDataSource dataSource = (AbstractDataSource) myNameComponent.getConfigurable().getTarget();
    String name = DatabaseColorManager.getColorName(getElement(dataSource), Ref.create(false));
    return !Objects.equals(name, myColorString);
  }

  @NotNull
  private static Color getColor(@Nullable String curColorName, @NotNull Project project) {
    if (curColorName == null) return UIUtil.getInactiveTextFieldBackgroundColor();
    Color color = FileColorManager.getInstance(project).getColor(curColorName);
    if (color != null) return color;
    try {
      return ColorUtil.fromHex(curColorName);
    }
    catch (Exception ignore) {
      return UIUtil.getInactiveTextFieldBackgroundColor();
    }
  }

  @Nullable
  static KeyboardShortcut getExtensionKeyboardShortcut() {
    // Gives the first keyboard shortcut of the expand action, or null when the action is not
    // registered.
    AnAction action = ActionManager.getInstance().getAction(SHORTCUT_ACTION);
    return action == null ?
           null :
           JBIterable.of(action.getShortcutSet().getShortcuts()).filter(KeyboardShortcut.class).first();
  }

  private static class RoundColorIcon extends ColorIcon {
    final Color borderColor;

    RoundColorIcon(int size, @NotNull Color color) {
      this(size, color, ICON_COLOR);
    }

    RoundColorIcon(int size, @NotNull Color color, @NotNull Color border) {
      super(size, color, true);
      borderColor = border;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      doPaint(g, x, y, getIconColor(), borderColor);
    }

    /**
     * Drawn inset by one pixel on each side, so for a 16-pixel icon the oval is 14 wide at (x+1,
     * y+1) and its outline stays within the icon bounds; restore undoes the antialiasing setup.
     */
    void doPaint(Graphics g, int x, int y, Color fillColor, Color borderColor) {
      GraphicsConfig config = GraphicsUtil.setupAAPainting(g);
      int iconWidth = getIconWidth() - 2;
      g.setColor(fillColor);
      g.fillOval(1 + x, 1 + y, iconWidth, iconWidth);
      g.setColor(borderColor);
      g.drawOval(1 + x, 1 + y, iconWidth, iconWidth);
      config.restore();
    }
  }

  @Override
  public Icon getIcon(boolean hovered) {
    return hovered ? iconHovered : icon;
  }

  @Override
  public String getTooltip() {
    // The tooltip advertises the shortcut of the same action that getExtensionKeyboardShortcut
    // looks up.
    return "Choose Color (" + KeymapUtil.getFirstKeyboardShortcutText(SHORTCUT_ACTION) + ")";
  }

  @Override
  public int getIconGap() {
    return 3;
  }

  @Override
  public Runnable getActionOnClick() {
    return this::perform;
  }

  private void perform() {
    FileColorManager manager = FileColorManager.getInstance(getProject());
    // Popup order is "No color", the named colors, the current color only when it is a custom
    // value outside the named list, then "Custom...".
    JBIterable<String> colors = JBIterable.of(NO_COLOR)
      .append(manager.getColorNames())
      .append(myColorString != null && !manager.getColorNames().contains(myColorString) ? myColorString : null)
      .append(CUSTOM);
    JBIterable<Icon> icons = colors
      .map(color -> color == NO_COLOR || color == CUSTOM ? null : manager.getColor(color))
      .map(color -> createColorIcon(color));

    BaseListPopupStep<String> step = new BaseListPopupStep<String>("", colors.toList(), icons.toList()) {
      @Override
      public boolean isSpeedSearchEnabled() {
        return true;
      }

      @Override
      public @Nullable PopupStep onChosen(String selectedValue, boolean finalChoice) {
        // The chooser is opened later via invokeLater, with the text field's modality; cancelling
        // returns null and leaves the current choice unchanged, and a picked color is stored as
        // hex.
        if (selectedValue == CUSTOM) {
          ApplicationManager.getApplication().invokeLater(() -> {
            Color color = ColorChooser.chooseColor(getTextField(), "Choose Color", getColor(myColorString, getProject()));
            if (color != null) {
              setChosenColor(ColorUtil.toHex(color));
            }
          }, ModalityState.stateForComponent(getTextField()));
        }
        else {
          setChosenColor(selectedValue == NO_COLOR ? null : selectedValue);
        }
        return super.onChosen(selectedValue, finalChoice);
      }
    };
    // Preselects the entry equal to the current color string.
    step.setDefaultOptionIndex(colors.indexOf(Conditions.equalTo(myColorString)));
    ListPopup popup = JBPopupFactory.getInstance().createListPopup(step);

    Rectangle rect = ((TextFieldWithPopupHandlerUI)getTextField().getUI()).getExtensionIconBounds(this);
    Point point = rect.getLocation();
    // Places the popup below the icon: for a 16-pixel-wide icon at scale 1 the point moves down 16
    // + 2 = 18 pixels from the icon's top.
    point.y += rect.width + JBUI.scale(2);
    popup.show(new RelativePoint(getTextField(), point));
  }
}
