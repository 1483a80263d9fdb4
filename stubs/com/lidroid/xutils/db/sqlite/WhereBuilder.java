// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it: a WHERE clause of
// "column op ?" terms joined with AND; every value is a bound argument (booleans as 1/0).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(quote(column));
        String o = op.trim().toLowerCase(Locale.ROOT);
        if (value == null) {
            if (o.equals("=") || o.equals("is")) {
                sql.append(" IS NULL");
            } else if (o.equals("!=") || o.equals("<>") || o.equals("is not")) {
                sql.append(" IS NOT NULL");
            } else {
                throw new IllegalArgumentException("operator " + op + " with null");
            }
            return this;
        }
        String sqlOp;
        if (o.equals("=") || o.equals("is")) {
            sqlOp = "=";
        } else if (o.equals("!=") || o.equals("<>") || o.equals("is not")) {
            sqlOp = "<>";
        } else if (o.equals("<") || o.equals(">") || o.equals("<=") || o.equals(">=")) {
            sqlOp = o;
        } else if (o.equals("like") || o.equals("not like")) {
            sqlOp = o.toUpperCase(Locale.ROOT);
        } else {
            throw new IllegalArgumentException("unknown operator " + op);
        }
        sql.append(' ').append(sqlOp).append(" ?");
        args.add(toArg(value));
        return this;
    }

    /** The clause with ? placeholders, without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    /** The text form of a bound value: booleans as 1/0, dates as epoch milliseconds. */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    /** A column name checked to be a plain identifier, in double quotes. */
    public static String quote(String name) {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("bad column name " + name);
        }
        return "\"" + name + "\"";
    }
}
