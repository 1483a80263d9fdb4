// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: a query for DbUtils.findAll,
// the entity class, an optional WhereBuilder and an optional ORDER BY column.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        this.where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        this.orderBy = WhereBuilder.quote(column);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** Null when there is no condition. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The quoted ORDER BY column, or null. */
    public String getOrderBy() {
        return orderBy;
    }
}
