/*
 * Models a foreign key as an ordered list of column pairs, each linking a local column to a column
 * of the target table, together with its update rule, delete rule and deferrability. Both the
 * local and the target column sequences are views over refs, so the pair order keeps them aligned.
 * copyFrom rebuilds refs through the copier, and isAlteredIgnoringChild compares the rules, the
 * target table identity and the target column identities before asking the superclass.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeForeignKey extends DeColumnListBase {
  /**
   * One local-to-target column pair. Either side may be null, and two pairs are equal when both
   * sides are equal.
   */
  public static class Ref {
    public final @Nullable DeColumn ref;
    public final @Nullable DeColumn target;

    public Ref(@Nullable DeColumn ref, @Nullable DeColumn target) {
      this.ref = ref;
      this.target = target;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Ref ref1 = (Ref)o;

      if (!Objects.equals(ref, ref1.ref)) return false;
      if (!Objects.equals(target, ref1.target)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Hash combines both sides with the usual 31 multiplier, and a null side contributes 0.
      // Equal pairs therefore hash alike.
      int result = ref != null ? ref.hashCode() : 0;
      result = 31 * result + (target != null ? target.hashCode() : 0);
      return result;
    }
  }

  public @Nullable DeTable target;
  public final @NotNull List<Ref> refs = ContainerUtil.newArrayList();

  public DasForeignKey.RuleAction updateRule = DasForeignKey.RuleAction.NO_ACTION;
  public DasForeignKey.RuleAction deleteRule = DasForeignKey.RuleAction.NO_ACTION;
  public DasForeignKey.Deferrability deferrability = DasForeignKey.Deferrability.NOT_DEFERRABLE;

  protected DeForeignKey(@NotNull DeModel model) {
    super(model);
  }

  public DeForeignKey(@NotNull String name, @NotNull DeTable table, @NotNull DeModel model) {
    super(name, table, model);
  }

  @Override
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    DeForeignKey fk = (DeForeignKey)obj;

    // The target table is copied with children, while the columns in each pair below are copied
    // without.
    target = copier.copy(fk.target, true);
    refs.clear();
    for (Ref ref : fk.refs) {
      // Each pair is rebuilt from what the copier returns for its two columns, keeping the
      // source's pair order.
      DeColumn reference = copier.copy(ref.ref, false);
      DeColumn target = copier.copy(ref.target, false);
      refs.add(new Ref(reference, target));
    }

    updateRule = fk.updateRule;
    deleteRule = fk.deleteRule;
    deferrability = fk.deferrability;

    return this;
  }

  @Override
  public @NotNull JBIterable<@Nullable DeColumn> getColumns() {
    // Local columns are the ref side of each pair in pair order. A null entry stays in place, so
    // positions match getTargetColumns.
    return JBIterable.from(refs).transform(o -> o.ref);
  }

  public @NotNull JBIterable<@Nullable DeColumn> getTargetColumns() {
    return JBIterable.from(refs).transform(o -> o.target);
  }

  public @NotNull Iterable<@NotNull String> getTargetColumnNames() {
    // A missing target column is given DasUtil.NO_NAME, so the list still has one name per pair.
    // For example, two pairs with a null second target give the first column's name and then
    // NO_NAME.
    return getTargetColumns().map(c -> c == null ? DasUtil.NO_NAME : c.name);
  }

  @Override
  public @NotNull DeObject emptyClone(@NotNull DeModel model) {
    return new DeForeignKey(model);
  }

  @Override
  public boolean isAlteredIgnoringChild(@NotNull DeObject other, @NotNull Collection<? extends DeObject> children, @NotNull Collection<? extends DeObject> otherChildren) {
    DeForeignKey otherFk = (DeForeignKey)other;
    // Rules and deferrability are enum values compared by reference. The target table and the
    // target columns go through the inherited identity checks rather than through equals.
    return updateRule != otherFk.updateRule
           || deleteRule != otherFk.deleteRule
           || deferrability != otherFk.deferrability
           || isObjectIdentityAltered(target, otherFk.target)
           || isObjectsIdentityAltered(getTargetColumns(), otherFk.getTargetColumns())
           || super.isAlteredIgnoringChild(other, children, otherChildren);
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_KEY;
  }
}
