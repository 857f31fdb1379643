/*
 * Stand-in for ActiveAndroid's Model (ActiveAndroid is served by no registry): a row of the table
 * that the subclass's @Table names, saved from and loaded into its @Column fields.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    Long mId = null;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new row, or updates this model's row once it has one. A unique column declared
     * with REPLACE makes the insert replace the row that already holds that value.
     */
    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        try {
            if (mId == null) {
                mId = db.insertOrThrow(info.name, null, info.toValues(this));
            } else {
                db.update(info.name, info.toValues(this), "Id = ?", new String[]{String.valueOf(mId)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Model) || mId == null) return false;
        Model other = (Model) obj;
        return mId.equals(other.mId) && TableInfo.of(getClass()).name.equals(TableInfo.of(other.getClass()).name);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : TableInfo.of(getClass()).name.hashCode() * 31 + mId.hashCode();
    }
}
