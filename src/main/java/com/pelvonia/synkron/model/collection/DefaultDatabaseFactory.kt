/*
 * Supplies a new DefaultDatabase on each call, typed as the Database interface.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.database.Database
import com.pelvonia.synkron.database.DefaultDatabase

internal object DefaultDatabaseFactory : (() -> Database) {

    override fun invoke(): Database = DefaultDatabase()

}
