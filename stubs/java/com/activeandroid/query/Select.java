/*
 * Stand-in for ActiveAndroid's Select (ActiveAndroid is served by no registry): starts a query
 * of all columns.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
