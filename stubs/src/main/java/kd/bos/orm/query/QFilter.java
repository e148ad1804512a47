// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

/**
 * A condition on a property path, evaluated against data objects in memory.
 * <p>
 * Paths walk references ({@code org.name}, {@code org.id} also on a reference holding an id), entries
 * and multi-select base data (a path into an entry matches when any row matches). Values compare
 * loosely: numbers by value whatever their type or a numeric text, booleans as {@code true}/{@code
 * 1}/{@code "1"}/{@code '1'}, a reference by its id; an unset value equals {@code null}, an empty text,
 * 0 and {@code false}. {@link #and} and {@link #or} change this filter and return it; a chain reads
 * like SQL: {@code a.and(b).or(c)} is {@code (a AND b) OR c}.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String AND = "AND";
    private static final String OR = "OR";

    private final String property;
    private final String cp;
    /** {@code cp} in its one spelling (lower case, {@code =} for {@code ==}, {@code !=} for {@code <>}). */
    private final String op;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.op = operator(cp);
    }

    public QFilter and(String property, String cp, Object value) {
        nests.add(new Object[]{AND, new QFilter(property, cp, value)});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{OR, filter});
        return this;
    }

    /** Stand-in only: whether {@code row} satisfies this filter with its and/or chain. */
    public boolean matches(DynamicObject row) {
        boolean group = matchesSelf(row);
        boolean any = false;
        for (Object[] nest : nests) {
            QFilter next = (QFilter) nest[1];
            if (OR.equals(nest[0])) {
                any = any || group;
                group = next.matches(row);
            } else {
                group = group && next.matches(row);
            }
        }
        return any || group;
    }

    /** Stand-in only: whether {@code row} satisfies every filter (null filters and a null array: all rows). */
    public static boolean matchesAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchesSelf(DynamicObject row) {
        if (!property.isEmpty() && Character.isDigit(property.charAt(0))) { // a numeric constant compares as itself, as in SQL
            return test(toDecimal(property));
        }
        for (Object candidate : pathValues(row, property)) {
            if (test(candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean test(Object actual) {
        switch (op) {
            case "=":
                return looseEquals(actual, value);
            case "!=":
                return !looseEquals(actual, value);
            case ">":
            case ">=":
            case "<":
            case "<=": {
                Integer c = compare(actual, value);
                if (c == null) {
                    return false;
                }
                return ">".equals(op) ? c > 0 : ">=".equals(op) ? c >= 0 : "<".equals(op) ? c < 0 : c <= 0;
            }
            case "in":
                return inValues(actual);
            case "not in":
                return !inValues(actual);
            case "like":
                return like(actual);
            case "not like":
                return !like(actual);
            case "ftlike":
                return actual != null && value != null && text(actual).toLowerCase(Locale.ROOT)
                        .contains(text(value).replace("%", "").toLowerCase(Locale.ROOT));
            case "is null":
                return isBlank(normalize(actual));
            default: // "is not null": operator() lets no other through
                return !isBlank(normalize(actual));
        }
    }

    private boolean inValues(Object actual) {
        for (Object element : elements(value)) {
            if (looseEquals(actual, element)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object actual) {
        if (actual == null || value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : text(value).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text(actual)).matches();
    }

    private static String operator(String cp) {
        if (cp == null) {
            throw new IllegalArgumentException("A filter needs an operator");
        }
        String op = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        switch (op) {
            case "==":
                return "=";
            case "<>":
                return "!=";
            case "=": case "!=": case ">": case ">=": case "<": case "<=": case "in": case "not in":
            case "like": case "not like": case "ftlike": case "is null": case "is not null":
                return op;
            default:
                throw new IllegalArgumentException("Unknown filter operator: " + cp);
        }
    }

    // ---------------------------------------------------------------- paths and values (stand-in only)

    /**
     * The values the path {@code path} reaches from {@code row}: one for a plain path, one per row for a
     * path through an entry, the selected objects' ids for a multi-select field. Never empty (an unset
     * path gives one {@code null}).
     */
    public static List<Object> pathValues(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path.trim(), out);
        if (out.isEmpty()) {
            out.add(null);
        }
        return out;
    }

    private static void collect(DynamicObject obj, String path, List<Object> out) {
        if (obj == null) {
            out.add(null);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0 || obj.containsProperty(path)) {
            addFinal(obj.get(path), out);
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = obj.get(head);
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject entryRow : rowsOrNull((DynamicObjectCollection) value)) {
                collect(entryRow, rest, out);
            }
        } else if (value instanceof DynamicObject) {
            collect((DynamicObject) value, rest, out);
        } else if (value == null) {
            out.add(null);
        } else if ("id".equalsIgnoreCase(rest)) {
            out.add(value);
        } else {
            collect(obj.getDynamicObject(head), rest, out);
        }
    }

    private static void addFinal(Object value, List<Object> out) {
        if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : rowsOrNull((DynamicObjectCollection) value)) {
                out.add(row != null && value instanceof MulBasedataDynamicObjectCollection ? row.get("fbasedataid") : row);
            }
        } else {
            out.add(value);
        }
    }

    /** The rows of an entry, or one null row for an empty entry (a path through it reaches an unset value). */
    private static List<DynamicObject> rowsOrNull(DynamicObjectCollection rows) {
        return rows.isEmpty() ? Collections.singletonList(null) : rows;
    }

    /** Loose equality: see the class comment. */
    public static boolean looseEquals(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            return isDefault(x) && isDefault(y);
        }
        if (x instanceof Boolean || y instanceof Boolean) {
            Boolean bx = toBoolean(x);
            Boolean by = toBoolean(y);
            return bx != null && bx.equals(by);
        }
        Integer c = compare(x, y);
        if (c != null) {
            return c == 0;
        }
        return text(x).equals(text(y));
    }

    /** Order of two values (numbers by value, dates, texts, booleans); null where they don't compare. */
    public static Integer compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            return null;
        }
        x = x instanceof Date ? BigDecimal.valueOf(((Date) x).getTime()) : x;
        y = y instanceof Date ? BigDecimal.valueOf(((Date) y).getTime()) : y;
        if (x instanceof Boolean || y instanceof Boolean) {
            Boolean bx = toBoolean(x);
            Boolean by = toBoolean(y);
            return bx == null || by == null ? null : bx.compareTo(by);
        }
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        if (x instanceof BigDecimal || y instanceof BigDecimal) {
            BigDecimal nx = toDecimal(x);
            BigDecimal ny = toDecimal(y);
            return nx == null || ny == null ? null : nx.compareTo(ny);
        }
        if (x instanceof String && y instanceof String) {
            return ((String) x).compareTo((String) y);
        }
        return null;
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return normalize(((DynamicObject) v).getPkValue());
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Number && !(v instanceof BigDecimal)) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static boolean isDefault(Object v) {
        return v == null || isBlank(v) || v instanceof BigDecimal && ((BigDecimal) v).signum() == 0 || Boolean.FALSE.equals(v);
    }

    private static boolean isBlank(Object v) {
        return v == null || v instanceof String && ((String) v).trim().isEmpty();
    }

    private static Boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).signum() != 0;
        }
        String t = text(v).trim();
        if ("1".equals(t) || "true".equalsIgnoreCase(t)) {
            return true;
        }
        if ("0".equals(t) || "false".equalsIgnoreCase(t) || t.isEmpty()) {
            return false;
        }
        return null;
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return new BigDecimal(text(v).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(Object v) {
        Object n = normalize(v);
        if (n instanceof BigDecimal) {
            return ((BigDecimal) n).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(n);
    }

    /** The elements of an "in" value: a collection, an array, or a single value. */
    private static List<Object> elements(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(property).append(' ').append(cp).append(' ');
        sb.append(value instanceof String ? "'" + value + "'" : value).append(')');
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.toString();
    }
}
