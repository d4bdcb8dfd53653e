/*
 * Turns a URL fragment into a Moniker that points either at a bundle or at a bare collection,
 * optionally with a record to open or create. build checks the whole fragment against a regex,
 * splits it into path segments and query parameters, and passes the first two segments to
 * bundleAndCollectionId. When a collection is known, record and values derive the Record from it.
 * The init block requires exactly one of bundleId and collectionId to be set. resolveBundleDef
 * later maps a Moniker back to one of a given list of BundleDefs.
 */
package com.pelvonia.hawking.application

import android.net.Uri
import android.os.Parcelable
import com.google.common.base.Preconditions
import com.pelvonia.hawking.model.ApplicationDef
import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.hawking.model.MonikerSceneDef
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.either
import kotlinx.parcelize.Parcelize

@Parcelize
class Moniker(private val bundleId: LocalId?, private val collectionId: LocalId?, val record: Record?) : Parcelable {

    /**
     * Taken together, the two checks allow exactly one of bundleId and collectionId to be
     * non-null; any other combination makes Guava throw IllegalStateException at construction.
     */
    init {
        Preconditions.checkState(bundleId != null || collectionId != null)
        Preconditions.checkState(bundleId == null || collectionId == null)
    }

    companion object {

        fun build(applicationDef: ApplicationDef, urlFragment: String): Moniker? {
            // The whole fragment must match: a non-slash first segment, then optionally "t" plus
            // seven lowercase alphanumerics or "*", then optionally "r" plus twenty-six, then an
            // optional query.
            val regex = Regex("([^/]+)(?:/(t[a-z0-9]{7}|\\*)(?:/(r[a-z0-9]{26}))?)?(\\?.*)?")
            val matchResult = regex.matchEntire(urlFragment)
            if (matchResult == null) {
                return null
            }

            // The regex only validates the fragment; Uri does the actual splitting, so
            // "customer/tabc1234?cabc1234=5" gives the segments customer and tabc1234 plus one
            // query parameter.
            val uri = Uri.parse(urlFragment)
            val bundleNameSegment = uri.getSegment(0) ?: return null

            val collectionIdSegment = uri.getSegment(1)
            // Here null means there is no second segment, Left means the "*" wildcard and Right
            // means a specific collection id.
            val collectionIdOrWildcard: Either<Unit, LocalId>? = collectionIdSegment.let {
                when (it) {
                    null -> null
                    "*" -> Either.Left(Unit)
                    else -> Either.Right(LocalId(it))
                }
            }
            val recordIdSegment = uri.getSegment(2)
            val recordId = recordIdSegment?.let(::GlobalId)

            // Names without a readable value are dropped by mapNotNull, and a fragment with no
            // query yields null rather than an empty map.
            val paramMap = if (uri.queryParameterNames.isEmpty()) {
                null
            } else {
                uri.queryParameterNames
                    .mapNotNull { paramName ->
                        uri.getQueryParameter(paramName)?.let { paramValue ->
                            paramName to paramValue
                        }
                    }
                    .toMap()
            }

            val bundleOrCollectionId = bundleAndCollectionId(bundleNameSegment, applicationDef, collectionIdOrWildcard)
                ?: return null
            // For a bundle, this is the second half of the pair, which is null for a bundle-only
            // fragment; for a bare collection, it is the id itself.
            val collectionId = bundleOrCollectionId.either(
                { (_, collectionId) -> collectionId },
                { collectionId -> collectionId })
            // A fragment naming only a bundle, such as "customer", has no collection and so no
            // record.
            val record = if (collectionId == null) {
                null
            } else {
                record(applicationDef, collectionId, recordId, paramMap)
            }

            // In the bundle case the collection is deliberately not stored, so the init rule
            // holds; it survives only inside record.
            val (bundleId, collectionIdFinal) = when (bundleOrCollectionId) {
                is Either.Left -> bundleOrCollectionId.left.first to null
                is Either.Right -> null to bundleOrCollectionId.right
            }

            return Moniker(
                bundleId,
                collectionIdFinal,
                record
            )
        }

        private fun Uri.getSegment(index: Int): String? {
            return pathSegments.getOrNull(index)
        }

        /**
         * Returns Left(bundleId to optional collectionId) when the first segment names a bundle,
         * Right(collectionId) for "*" followed by a specific collection, and null in every other
         * case.
         */
        private fun bundleAndCollectionId(
            bundleNameSegment: String,
            applicationDef: ApplicationDef,
            collectionIdOrWildcard: Either<Unit, LocalId>?
        ): Either<Pair<LocalId, LocalId?>, LocalId>? {
            val bundleDef = applicationDef.bundleDefByName(bundleNameSegment)

            if (bundleDef != null) {
                return when (collectionIdOrWildcard) {
                    null -> {
                        // "/customer/" -> bundleId = customer, collection = null
                        val bundleId = bundleDef.id
                        Either.Left(bundleId to null)
                    }
                    is Either.Left -> {
                        // "/customer/*" -> bundleId = customer, collection = root scene's collection
                        val bundleId = bundleDef.id
                        // The wildcard resolves to the collection of the bundle's root scene.
                        val collectionId = bundleDef.rootSceneDef.collectionDef.id
                        Either.Left(bundleId to collectionId)
                    }
                    is Either.Right -> {
                        // "/customer/t0000000" -> bundleId = customer, collection = specific t
                        val bundleId = bundleDef.id
                        // The id is taken as written and is not checked against the bundle's own
                        // collections.
                        val collectionId = collectionIdOrWildcard.right
                        Either.Left(bundleId to collectionId)
                    }
                }
            } else { // bundleDef == null
                // "*" is only treated as a wildcard when no bundle is actually named "*".
                if (bundleNameSegment == "*") {
                    if (collectionIdOrWildcard is Either.Right) {
                        // "/*/t0000000" -> collection = specific t
                        val collectionId = collectionIdOrWildcard.right
                        return Either.Right(collectionId)
                    } else if (collectionIdOrWildcard == null || collectionIdOrWildcard is Either.Left) {
                        // "/*" or "/*/*" -> no moniker
                        return null
                    }
                } else {
                    // "/asdf/*"
                    // "/asdf/"
                    // "/asdf"
                    // "/asdf/t0000000"
                }
            }
            // Reached for unknown bundle names, which makes build return null.
            return null
        }

        /**
         * Returns null when the collection id is unknown to the application; otherwise a record id
         * means a view scene, and its absence means a new scene.
         */
        private fun record(
            applicationDef: ApplicationDef,
            collectionId: LocalId,
            recordId: GlobalId?,
            paramMap: Map<String, String>?
        ): Record? {
            val collectionDef = applicationDef.collectionDefById(collectionId)

            if (collectionDef != null) {
                // Query parameters are used only for the new scene; with a record id they are
                // ignored.
                val (monikerSceneType, recordType) = if (recordId == null) {
                    // Scene type: new
                    val recordValues = paramMap?.let {
                        values(paramMap, collectionDef)
                    }
                    MonikerSceneDef.SceneType.new_ to RecordType.NewRecord(recordValues)
                } else {
                    // Scene type: view
                    MonikerSceneDef.SceneType.view to RecordType.Record(recordId)
                }

                return Record(
                    collectionId,
                    recordType,
                    monikerSceneType
                )
            } else { // collectionDef == null
                return null
            }
        }

        /**
         * Only keys shaped like column ids that name an existing column and whose value parses are
         * kept. For example, "?cabc1234=5&x=1" keeps at most cabc1234. An empty map gives null,
         * but a map where nothing matches gives an empty Values.
         */
        private fun values(paramMap: Map<String, String>, collectionDef: CollectionDef): Values? {
            if (paramMap.isEmpty()) {
                return null
            }

            val columnIdPattern = Regex("^c[a-z0-9]{7}\$")
            val values = MutableValues()

            for ((key, value) in paramMap) {
                if (columnIdPattern.matches(key)) {
                    val columnId = LocalId(key)
                    val columnDef = collectionDef.columnDefById(columnId)
                        ?: continue
                    // A value that fails to parse is skipped silently rather than rejecting the
                    // moniker.
                    val parsedValue = columnDef.type.valueFromString(value)
                        ?: continue

                    values.setValue(parsedValue, columnId)
                }
            }

            return values
        }

    }

    @Parcelize
    data class Record(
        val collectionId: LocalId,
        val recordType: RecordType,
        val monikerSceneType: MonikerSceneDef.SceneType
    ) : Parcelable

    /**
     * Separates a record to be created, with optional prefilled values, from an existing record
     * addressed by its id.
     */
    sealed class RecordType : Parcelable {
        @Parcelize
        class NewRecord(val values: Values?) : RecordType()

        @Parcelize
        class Record(val recordId: GlobalId) : RecordType()
    }

    /**
     * Matches by bundle id when one is set; otherwise it picks the first bundle with a moniker
     * scene on the collection, so list order breaks ties, and it returns null when nothing
     * matches.
     */
    fun resolveBundleDef(availableBundleDefs: List<BundleDef>): BundleDef? {
        return if (bundleId != null) {
            availableBundleDefs.firstOrNull { bundleDef ->
                bundleDef.id == bundleId
            }
        } else { // bundleId == null
            availableBundleDefs.firstOrNull { bundleDef ->
                bundleDef.monikerSceneDefs.any { monikerSceneDef ->
                    monikerSceneDef.collectionId == collectionId
                }
            }
        }
    }
}
