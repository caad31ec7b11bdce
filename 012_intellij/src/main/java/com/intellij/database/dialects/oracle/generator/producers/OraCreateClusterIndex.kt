/*
 * Emits CREATE INDEX ... ON CLUSTER for an index owned by a cluster, but only when that cluster is
 * an index cluster. Any other cluster type, or a missing parent, yields no statement.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.oracle.model.OraClusterIndex
import com.intellij.database.model.ClusterType
import com.intellij.database.model.ObjectKind

class OraCreateClusterIndex(context: ScriptingContext, element: OraClusterIndex) : CreateProducer<OraClusterIndex>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    // An index without a parent cluster produces no code.
    val cluster = element.parent ?: return
    // The cluster is named in current-scope form, while the index uses its fully qualified name.
    val clusterName = cluster.currentScopeName()
    val indexName = fqName()
    // Clusters of any type other than INDEX produce no statement.
    when (cluster.clusterType) {
      ClusterType.INDEX -> newCoding {
        +"create index" + ifNotExists(ObjectKind.INDEX) + indexName
        indenting {
          withNewLines {
            +"on cluster" + clusterName
          }
        }
      }
      else -> {}
    }
  }
}
