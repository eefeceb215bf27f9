// Stand-in for the object store's model base class: a plain marker. Stored objects are copies
// (see Realm), so a model object is an ordinary object with no link to the store.
package io.realm;

public abstract class RealmObject {
}
