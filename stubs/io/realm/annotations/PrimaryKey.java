/* Stand-in for Realm Java (io.realm), not the real library: an in-memory object store with only the members this app calls. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that copyToRealmOrUpdate and insertOrUpdate match on: an object whose key equals
 * a stored object's key updates that object instead of adding a row. FIELD only, so on a Kotlin
 * constructor property it lands on the backing field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
