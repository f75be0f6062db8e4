/*
 * Builds a FeatureSelector from a JSON object payload that holds a "features" array of names and
 * an "accept_all" flag.
 */
import com.jetbrains.mlapi.feature.preprocessor.FeaturePreprocessor
import com.jetbrains.mlapi.feature.preprocessor.FeaturePreprocessorFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class FeatureSelectorFactory : FeaturePreprocessorFactory {
  override fun createFeaturePreprocessor(payload: ByteArray): FeaturePreprocessor {
    // The use block closes the stream after decoding, and decoding fails if the payload is not a
    // JSON object.
    val obj = payload.inputStream().use { input ->
      Json.decodeFromStream<JsonObject>(input)
    }

    // Each element's primitive content becomes one name, so a repeated name leaves a single entry
    // in the set.
    val selectedFeatures =
      obj.getValue("features").jsonArray.map { it.jsonPrimitive.content }.toSet()

    // getValue throws when a key is absent, so both keys must be present.
    val acceptAll = obj.getValue("accept_all").jsonPrimitive.boolean

    return FeatureSelector(selectedFeatures, acceptAll)
  }
}
