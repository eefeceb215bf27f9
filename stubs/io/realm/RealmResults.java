// Stand-in for the object store's query result: a list of copies of the matching stored objects,
// which remembers the stored form of each so that it can delete them from the store.
package io.realm;

import com.google.gson.JsonElement;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items = new ArrayList<>();
    private final List<JsonElement> rows = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    void addRow(E item, JsonElement row) {
        items.add(item);
        rows.add(row);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes every object of this result from the store; call inside a transaction. */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) return false;
        realm.removeRows(clazz, rows);
        items.clear();
        rows.clear();
        return true;
    }

    /** Deletes the first object of this result from the store; call inside a transaction. */
    public boolean deleteFirstFromRealm() {
        if (items.isEmpty()) return false;
        realm.removeRows(clazz, rows.subList(0, 1));
        items.remove(0);
        rows.remove(0);
        return true;
    }
}
