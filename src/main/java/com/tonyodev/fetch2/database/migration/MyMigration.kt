/*
 * Gives an abstract Room Migration that passes both schema versions straight through.
 */
package com.tonyodev.fetch2.database.migration

import androidx.room.migration.Migration

abstract class MyMigration(startVersion: Int, endVersion: Int):
        Migration(startVersion, endVersion) {
}
