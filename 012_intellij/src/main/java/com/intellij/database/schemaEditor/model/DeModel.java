/*
 * Holds the root schema-editor objects together with an optional underlying model that supplies
 * identifier casing, and an export helper created for this model. The underlying model is a
 * DasModel or another DeModel, and the typed getters recover it by cast. Tree walks start from the
 * roots and descend through each object's children.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.schemaEditor.SchemaExportHelper;
import com.intellij.database.schemaEditor.SchemaExportHelperImpl;
import com.intellij.database.schemaEditor.SchemaExporters;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DasUtil;
import com.intellij.database.view.editors.DatabaseEditorContext;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeModel implements CasingProvider {
  /**
   * Shared placeholder with no underlying model and no export helper, so its casing is always
   * exact.
   */
  public static final DeModel STUB = new DeModel(null, null);

  private final CasingProvider myModel;
  private final SchemaExportHelper myHelper;
  /**
   * Insertion-ordered, so roots iterate in the order they were added; adding the same object again
   * has no effect.
   */
  private final Set<DeObject> myRoots = ContainerUtil.newLinkedHashSet();

  public DeModel(@NotNull SchemaExporters exporters,
                 @NotNull DatabaseEditorContext context,
                 @Nullable DasModel model) {
    myModel = model;
    myHelper = exporters.createHelper(context, this);
  }

  public DeModel(@NotNull DeModel model) {
    myModel = model;
    // Wraps another DeModel and uses a chained export helper instead of one created by the
    // exporters.
    myHelper = SchemaExportHelperImpl.createChained(this);
  }

  private DeModel(@Nullable CasingProvider model, @Nullable SchemaExportHelper helper) {
    myModel = model;
    myHelper = helper;
  }

  @NotNull
  public JBIterable<? extends DeObject> getModelRoots() {
    return JBIterable.from(myRoots);
  }

  @NotNull
  public JBTreeTraverser<DeObject> traverser() {
    // Children come from getDasChildren(null) on each node; the roots are taken at the moment
    // traverser is called.
    return JBTreeTraverser.<DeObject>from(o -> o.getDasChildren(null)).withRoots(getModelRoots());
  }

  @Override
  @NotNull
  public Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
    // Without an underlying model, names keep exact casing; otherwise the wrapped provider
    // decides.
    return myModel == null ? DasUtil.CASING_EXACT : myModel.getCasing(kind, context);
  }

  public void addRoot(@NotNull DeObject obj) {
    myRoots.add(obj);
  }

  public void removeRoot(@NotNull DeObject obj) {
    myRoots.remove(obj);
  }

  public DasModel getDasModel() {
    // Returns null when the underlying model is absent or is a DeModel.
    return ObjectUtils.tryCast(myModel, DasModel.class);
  }

  public DeModel getDeModel() {
    return ObjectUtils.tryCast(myModel, DeModel.class);
  }

  public CasingProvider getSubModel() {
    return myModel;
  }

  public SchemaExportHelper getExportHelper() {
    return myHelper;
  }
}
