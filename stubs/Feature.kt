// Stand-in for JetBrains' ML API: only the members this project calls.
package com.jetbrains.mlapi.feature

open class FeatureSignature(val name: String) {
  override fun equals(other: Any?) = other is FeatureSignature && other.name == name
  override fun hashCode() = name.hashCode()
}

class FeatureDeclaration(name: String) : FeatureSignature(name) {
  fun with(value: String) = Feature(name, value)

  companion object {
    fun string(name: String) = FeatureDeclaration(name)
  }
}

data class Feature(val name: String, val stringValue: String) {
  val asStringFeature get() = this
}

interface FeatureSet {
  fun contains(signature: FeatureSignature): Boolean
  fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature>

  companion object {
    fun of(signatures: Set<FeatureSignature>) = object : FeatureSet {
      override fun contains(signature: FeatureSignature) = signature in signatures
      override fun selectMissingSignatures(provided: Collection<FeatureSignature>) = signatures - provided.toSet()
    }

    fun selectOnlyFrom(features: Collection<Feature>, requiredOutput: FeatureSet) =
      features.filter { requiredOutput.contains(FeatureSignature(it.name)) }
  }
}
