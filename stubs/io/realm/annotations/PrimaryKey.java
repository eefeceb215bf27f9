// Stand-in for the object store's primary-key marker: the field it is on identifies a stored
// object, so copyToRealm refuses a second object with the same value and copyToRealmOrUpdate
// replaces it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
