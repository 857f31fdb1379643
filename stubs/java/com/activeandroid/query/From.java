/*
 * Stand-in for ActiveAndroid's From (ActiveAndroid is served by no registry): where clauses are
 * joined with AND, the last orderBy gives the order, and arguments are bound, never pasted in.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {

    private final Class<T> mTable;
    private final List<String> mWhere = new ArrayList<>();
    private String mOrderBy;
    private final List<String> mArguments = new ArrayList<>();

    From(Class<T> table) {
        mTable = table;
    }

    public From<T> where(String clause, Object... args) {
        mWhere.add("(" + clause + ")");
        for (Object arg : args) {
            mArguments.add(TableInfo.toSqlArgument(arg));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public List<T> execute() {
        return query("");
    }

    public T executeSingle() {
        List<T> rows = query(" LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        String sql = "SELECT * FROM " + TableInfo.of(mTable).name
                + (mWhere.isEmpty() ? "" : " WHERE " + String.join(" AND ", mWhere))
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy)
                + limit;
        return TableInfo.select(mTable, sql, mArguments.toArray(new String[0]));
    }
}
