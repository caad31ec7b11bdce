/*
 * Gathers Node.js interpreter references from a set of interpreter types into two lists and
 * returns them as one combined list, optionally preceded by the project ref. create(boolean) picks
 * the types through getTypes, then create(types) collects each type's alias refs and converts each
 * type's interpreters to constant refs. addIfMissing lets a caller insert a ref that was not
 * gathered, so it is still offered.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreterType;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreterType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NodeJsInterpreterRefList {
  private final List<NodeJsInterpreterRef> myAliasRefs;
  private final List<NodeJsInterpreterRef> myConstantRefs;
 
  private NodeJsInterpreterRefList(@NotNull List<NodeJsInterpreterRef> interpreterRefs, @NotNull List<NodeJsInterpreter> interpreters) {
    myAliasRefs = new ArrayList<>(interpreterRefs);
    // Constant refs come from concrete interpreters through toRef. Both lists are copied into
    // ArrayLists so addIfMissing can add to them later.
    myConstantRefs = new ArrayList<>(ContainerUtil.map(interpreters, NodeJsInterpreter::toRef));
  }

  /**
   * No duplicate checking.
   */
  List<NodeJsInterpreterRef> getAllAvailableAsRefs(boolean withProjectRef) {
    List<NodeJsInterpreterRef> interpreterRefs = ContainerUtil.newArrayList();
    if (withProjectRef) {
      interpreterRefs.add(NodeJsInterpreterRef.createProjectRef());
    }
    // Order is project ref, then alias refs, then constant refs; an equal ref present in both
    // lists appears twice.
    interpreterRefs.addAll(myAliasRefs);
    interpreterRefs.addAll(myConstantRefs);
    return interpreterRefs;
  }

  public void addIfMissing(@NotNull NodeJsInterpreterRef interpreterRef) {
    if (interpreterRef.isProjectRef()) {
      // the project ref is added separately, at the beginning of interpreter refs
      return;
    }
    if (interpreterRef.isConstantRef()) {
      if (!myConstantRefs.contains(interpreterRef)) {
        // A missing constant ref goes to the front of the constants, while a missing alias ref
        // goes to the end of the aliases; contains relies on NodeJsInterpreterRef equality.
        myConstantRefs.add(0, interpreterRef);
      }
    }
    else {
      if (!myAliasRefs.contains(interpreterRef)) {
        myAliasRefs.add(interpreterRef);
      }
    }
  }

  @NotNull
  static NodeJsInterpreterRefList create(boolean withRemote) {
    return create(getTypes(withRemote));
  }

  @NotNull
  static NodeJsInterpreterRefList create(@NotNull List<? extends NodeJsInterpreterType> types) {
    List<NodeJsInterpreterRef> interpreterRefs = ContainerUtil.newArrayList();
    List<NodeJsInterpreter> interpreters = ContainerUtil.newArrayList();
    // Type order decides the order inside both lists, because each type's refs and interpreters
    // are appended in turn.
    for (NodeJsInterpreterType<?> type : types) {
      interpreterRefs.addAll(type.getInterpreterRefs());
      interpreters.addAll(type.getInterpreters());
    }
    return new NodeJsInterpreterRefList(interpreterRefs, interpreters);
  }

  @NotNull
  static List<NodeJsInterpreterType> getTypes(boolean enableRemote) {
    List<NodeJsInterpreterType> enabledTypes = ContainerUtil.newArrayList();
    if (enableRemote) {
      enabledTypes.add(NodeJsRemoteInterpreterType.getInstance());
    }
    if (WslNodeInterpreterType.getInstance().isAvailable()) {
      enabledTypes.add(WslNodeInterpreterType.getInstance());
    }
    enabledTypes.add(NodeJsLocalInterpreterType.getInstance());
    return enabledTypes;
  }
}
