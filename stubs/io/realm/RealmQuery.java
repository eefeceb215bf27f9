// Stand-in for the object store's query: keeps the stored objects of one class whose fields
// equal the given values (numbers compare by value, so an Int field matches a Long argument).
package io.realm;

import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm, clazz);
        for (JsonElement row : realm.rows(clazz)) {
            E item = Realm.GSON.fromJson(row, clazz);
            if (matches(item)) results.addRow(item, row);
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private boolean matches(E item) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Realm.sameValue(Realm.read(fields.get(i), item), values.get(i))) return false;
        }
        return true;
    }
}
