// SQL Server stand-in for the app's tests and local runs: rewrites the few T-SQL constructs of the app's
// statements that H2 (MODE=MSSQLServer) does not read, keeping their SQL Server meaning.
package sqlserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a statement through a fixed chain of text passes, each finding its construct with
 * scanners that skip single-quoted literals and track parenthesis depth. Constructs outside the
 * handled patterns reach H2 unchanged, unlike SQL Server, which reads all of T-SQL.
 */
final class TSqlRewriter {

    /** Upper-case table name to its upper-case column names (used to qualify GROUP BY columns). */
    private final Map<String, Set<String>> tableColumns;

    TSqlRewriter(Map<String, Set<String>> tableColumns) {
        this.tableColumns = tableColumns;
    }

    String rewrite(String sql) {
        sql = insertWithoutInto(sql);
        sql = convertWithStyle(sql);
        sql = substringFromZero(sql);
        sql = isnullEmptyComparedWithNumber(sql);
        sql = selectListAliases(sql);
        sql = updateFrom(sql);
        return sql;
    }

    // ------------------------------------------------------------------ rules

    private static final Pattern INSERT = Pattern.compile("^(\\s*insert)\\s+(?!into\\b)", Pattern.CASE_INSENSITIVE);

    /** {@code Insert T select ...}: INTO is optional in T-SQL. */
    static String insertWithoutInto(String sql) {
        Matcher m = INSERT.matcher(sql);
        // Only a leading INSERT is handled, so an INSERT later in a multi-statement batch is not
        // given INTO.
        return m.find() ? m.replaceFirst("$1 INTO ") : sql;
    }

    private static final Map<String, String> STYLES = new HashMap<String, String>();
    static {
        STYLES.put("120", "yyyy-MM-dd HH:mm:ss");
        STYLES.put("24", "HH:mm:ss");
    }

    private static final Pattern CHAR_TYPE = Pattern.compile("n?(var)?char\\s*(\\(\\s*(\\d+)\\s*\\))?", Pattern.CASE_INSENSITIVE);

    /** {@code CONVERT(varchar(n), x, style)}: date/time formatting by style. */
    static String convertWithStyle(String sql) {
        for (int p : callPositions(sql, "convert")) {
            int open = sql.indexOf('(', p);
            int close = matchParen(sql, open);
            List<String> args = splitTopLevel(sql.substring(open + 1, close));
            if (args.size() != 3) {
                continue;
            }
            // Only styles 120 and 24 are mapped; any other CONVERT style, which SQL Server
            // supports, is left as written for H2.
            String pattern = STYLES.get(args.get(2).trim());
            Matcher type = CHAR_TYPE.matcher(args.get(0).trim());
            if (pattern == null || !type.matches()) {
                continue;
            }
            String formatted = "FORMATDATETIME(CAST(" + args.get(1).trim() + " AS TIMESTAMP), '" + pattern + "')";
            if (type.group(3) != null) {
                formatted = "LEFT(" + formatted + ", " + type.group(3) + ")";
            }
            sql = sql.substring(0, p) + formatted + sql.substring(close + 1);
        }
        return sql;
    }

    /** {@code SUBSTRING(x, start, n)} with a literal start below 1: SQL Server returns chars 1 .. start+n-1. */
    static String substringFromZero(String sql) {
        for (int p : callPositions(sql, "substring")) {
            int open = sql.indexOf('(', p);
            int close = matchParen(sql, open);
            List<String> args = splitTopLevel(sql.substring(open + 1, close));
            // Only a literal start and length are handled; a start below 1 coming from a column or
            // parameter reaches H2 unchanged. Example: SUBSTRING(x, 0, 3) gives n = 0 + 3 - 1 = 2,
            // so it becomes SUBSTRING(x, 1, 2).
            if (args.size() != 3 || !args.get(1).trim().matches("-?\\d+") || !args.get(2).trim().matches("\\d+")) {
                continue;
            }
            int start = Integer.parseInt(args.get(1).trim());
            int len = Integer.parseInt(args.get(2).trim());
            if (start >= 1) {
                continue;
            }
            int n = Math.max(0, start + len - 1);
            sql = sql.substring(0, p) + "SUBSTRING(" + args.get(0).trim() + ", 1, " + n + ")" + sql.substring(close + 1);
        }
        return sql;
    }

    private static final Pattern COMPARE_NUMBER = Pattern.compile("^\\s*(<>|!=|<=|>=|=|<|>)\\s*-?\\d");

    /** {@code isnull(x,'') <> 1}: SQL Server converts '' to the int 0 for the comparison. */
    static String isnullEmptyComparedWithNumber(String sql) {
        for (int p : callPositions(sql, "isnull")) {
            int open = sql.indexOf('(', p);
            int close = matchParen(sql, open);
            List<String> args = splitTopLevel(sql.substring(open + 1, close));
            if (args.size() != 2 || !args.get(1).trim().equals("''")
                    || !COMPARE_NUMBER.matcher(sql.substring(close + 1)).find()) {
                continue;
            }
            sql = sql.substring(0, p) + "ISNULL(" + args.get(0).trim() + ", 0)" + sql.substring(close + 1);
        }
        return sql;
    }

    /**
     * Aliases must be plain identifiers: bracketed or quoted aliases such as [a b] = expr, which
     * SQL Server accepts, are not rewritten.
     */
    private static final Pattern T_SQL_ALIAS = Pattern.compile("^(\\s*)([A-Za-z_][A-Za-z0-9_]*)\\s*=(?![=<>])(.*)$", Pattern.DOTALL);
    private static final Pattern AS_ALIAS = Pattern.compile("^(.*\\S)\\s+as\\s+([A-Za-z_][A-Za-z0-9_]*)\\s*$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern TRAILING_ALIAS = Pattern.compile("^(.*[\\s)'])([A-Za-z_][A-Za-z0-9_]*)\\s*$", Pattern.DOTALL);
    private static final Set<String> NOT_ALIAS = new HashSet<String>(java.util.Arrays.asList(
            "END", "NULL", "AND", "OR", "NOT", "THEN", "ELSE", "WHEN", "CASE", "IS", "LIKE", "IN"));

    /**
     * Per SELECT: {@code alias = expr} list items become {@code expr AS alias}, and a bare GROUP BY name that
     * is both a column and a select alias is qualified with its table, as SQL Server groups by the column.
     */
    String selectListAliases(String sql) {
        List<Integer> selects = keywordPositions(sql, "select");
        for (int i = selects.size() - 1; i >= 0; i--) {
            int listStart = selects.get(i) + "select".length();
            listStart = skipSelectModifiers(sql, listStart);
            int listEnd = scopeKeyword(sql, listStart, "from");
            boolean hasFrom = listEnd < sql.length() && startsWithWord(sql, listEnd, "from");
            List<String> items = splitTopLevel(sql.substring(listStart, listEnd));
            StringBuilder list = new StringBuilder();
            Map<String, String> aliasExpr = new HashMap<String, String>();
            for (int k = 0; k < items.size(); k++) {
                String item = items.get(k);
                Matcher m = T_SQL_ALIAS.matcher(item);
                if (m.matches()) {
                    item = m.group(1) + "(" + m.group(3).trim() + ") AS " + m.group(2) + " ";
                }
                String[] ae = aliasOf(item);
                if (ae != null) {
                    aliasExpr.put(ae[0].toUpperCase(Locale.ROOT), ae[1]);
                }
                list.append(k == 0 ? "" : ",").append(item);
            }
            sql = sql.substring(0, listStart) + list + sql.substring(listEnd);
            listEnd = listStart + list.length();
            if (hasFrom) {
                sql = qualifyGroupBy(sql, listEnd, aliasExpr);
            }
        }
        return sql;
    }

    private static String[] aliasOf(String item) {
        String t = item.trim();
        Matcher m = AS_ALIAS.matcher(t);
        if (m.matches()) {
            return new String[] {m.group(2), m.group(1)};
        }
        m = TRAILING_ALIAS.matcher(t);
        if (m.matches() && !NOT_ALIAS.contains(m.group(2).toUpperCase(Locale.ROOT)) && m.group(1).trim().length() > 0) {
            return new String[] {m.group(2), m.group(1)};
        }
        return null;
    }

    private String qualifyGroupBy(String sql, int fromPos, Map<String, String> aliasExpr) {
        int groupPos = scopeKeyword(sql, fromPos, "group");
        if (groupPos >= sql.length() || !startsWithWord(sql, groupPos, "group")) {
            return sql;
        }
        Matcher by = Pattern.compile("(?i)group\\s+by\\s").matcher(sql).region(groupPos, sql.length());
        if (!by.lookingAt()) {
            return sql;
        }
        int listStart = by.end();
        int listEnd = scopeKeyword(sql, listStart, "having", "order", "union");
        String fromClause = sql.substring(fromPos, groupPos);
        List<String> items = splitTopLevel(sql.substring(listStart, listEnd));
        StringBuilder list = new StringBuilder();
        boolean changed = false;
        for (int k = 0; k < items.size(); k++) {
            String item = items.get(k);
            String name = item.trim();
            String expr = aliasExpr.get(name.toUpperCase(Locale.ROOT));
            if (name.matches("[A-Za-z_][A-Za-z0-9_]*") && expr != null
                    && !expr.trim().matches("(?i)([A-Za-z_][A-Za-z0-9_]*\\.)?" + name)) {
                String owner = ownerOf(fromClause, name);
                if (owner != null) {
                    item = item.replace(name, owner + "." + name);
                    changed = true;
                }
            }
            list.append(k == 0 ? "" : ",").append(item);
        }
        return changed ? sql.substring(0, listStart) + list + sql.substring(listEnd) : sql;
    }

    private static final Pattern TABLE_REF = Pattern.compile(
            "(?i)\\b(?:from|join)\\s+([A-Za-z_][A-Za-z0-9_]*)(?:\\s+(?:as\\s+)?([A-Za-z_][A-Za-z0-9_]*))?");
    private static final Set<String> CLAUSE_WORDS = new HashSet<String>(java.util.Arrays.asList(
            "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "JOIN", "ON", "WHERE", "GROUP", "ORDER", "HAVING"));

    /** The alias (or name) of the one table of a FROM clause that has the column, or null. */
    private String ownerOf(String fromClause, String column) {
        String owner = null;
        Matcher m = TABLE_REF.matcher(maskNested(fromClause));
        while (m.find()) {
            Set<String> cols = tableColumns.get(m.group(1).toUpperCase(Locale.ROOT));
            if (cols == null || !cols.contains(column.toUpperCase(Locale.ROOT))) {
                continue;
            }
            if (owner != null) {
                return null;
            }
            String alias = m.group(2);
            owner = alias != null && !CLAUSE_WORDS.contains(alias.toUpperCase(Locale.ROOT)) ? alias : m.group(1);
        }
        return owner;
    }

    private static final Pattern UPDATE_HEAD = Pattern.compile("(?is)^\\s*update\\s+([A-Za-z_][A-Za-z0-9_]*)\\s+set\\s");
    private static final Pattern SIMPLE_VALUE = Pattern.compile("(?i)@P\\d+|\\?|'[^']*'|-?\\d+(\\.\\d+)?|null");

    /**
     * T-SQL {@code update X set c=v,... from <joins> where <cond>}, X an alias or table of the joins, becomes
     * {@code update T __t set c=(select top 1 v from <joins> where X._ROWID_=__t._ROWID_ and (<cond>)),...
     * where __t._ROWID_ in (select X._ROWID_ from <joins> where <cond>)}.
     */
    static String updateFrom(String sql) {
        // Uses H2's hidden _ROWID_ to tie each target row to its join rows. As in SQL Server, when
        // several join rows match one target row, which one supplies a computed value is not
        // defined (TOP 1 without ORDER BY). Only a target written as one plain identifier is
        // rewritten.
        Matcher m = UPDATE_HEAD.matcher(sql);
        if (!m.find()) {
            return sql;
        }
        String target = m.group(1);
        int setStart = m.end();
        int fromPos = scopeKeyword(sql, setStart, "from");
        if (fromPos >= sql.length()) {
            return sql;
        }
        int wherePos = scopeKeyword(sql, fromPos + 4, "where");
        String joins = sql.substring(fromPos + 4, wherePos).trim();
        String cond = wherePos < sql.length() ? sql.substring(wherePos + 5).trim() : "";
        if (cond.endsWith(";")) {
            cond = cond.substring(0, cond.length() - 1);
        }
        String table = null;
        Matcher t = TABLE_REF.matcher(maskNested("from " + joins));
        while (t.find()) {
            if (target.equalsIgnoreCase(t.group(1)) || target.equalsIgnoreCase(t.group(2))) {
                table = t.group(1);
                break;
            }
        }
        if (table == null) {
            return sql;
        }
        String rowMatch = target + "._ROWID_ = __t._ROWID_";
        StringBuilder out = new StringBuilder("UPDATE ").append(table).append(" __t SET ");
        List<String> sets = splitTopLevel(sql.substring(setStart, fromPos));
        for (int k = 0; k < sets.size(); k++) {
            String s = sets.get(k);
            int eq = s.indexOf('=');
            String col = s.substring(0, eq).trim();
            col = col.substring(col.lastIndexOf('.') + 1);
            String value = s.substring(eq + 1).trim();
            if (!SIMPLE_VALUE.matcher(value).matches()) {
                value = "(SELECT TOP 1 " + value + " FROM " + joins + " WHERE " + rowMatch
                        + (cond.length() > 0 ? " AND (" + cond + ")" : "") + ")";
            }
            out.append(k == 0 ? "" : ", ").append(col).append(" = ").append(value);
        }
        out.append(" WHERE __t._ROWID_ IN (SELECT ").append(target).append("._ROWID_ FROM ").append(joins)
                .append(cond.length() > 0 ? " WHERE " + cond : "").append(")");
        return out.toString();
    }

    // ------------------------------------------------------------------ scanner helpers

    /** Index after a string literal starting at i (T-SQL doubles quotes inside). */
    static int skipString(String s, int i) {
        // This and the other scanners skip only single-quoted literals; commas, parentheses or
        // keywords inside [bracketed] or "double-quoted" identifiers, which SQL Server allows, are
        // read as SQL.
        int j = i + 1;
        while (j < s.length()) {
            if (s.charAt(j) == '\'') {
                if (j + 1 < s.length() && s.charAt(j + 1) == '\'') {
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            j++;
        }
        return s.length();
    }

    static int matchParen(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = skipString(s, i) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth == 0) {
                    return i;
                }
            }
        }
        return s.length() - 1;
    }

    /** Splits at commas outside parentheses and strings. */
    static List<String> splitTopLevel(String s) {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = skipString(s, i) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '.';
    }

    static boolean startsWithWord(String s, int i, String word) {
        int end = i + word.length();
        return end <= s.length() && s.regionMatches(true, i, word, 0, word.length())
                && (i == 0 || !isWordChar(s.charAt(i - 1)))
                && (end == s.length() || !isWordChar(s.charAt(end)));
    }

    /**
     * From {@code from}, the index of the first of the keywords at the same parenthesis depth, or of the
     * parenthesis closing that scope, or the end of the text.
     */
    static int scopeKeyword(String s, int from, String... keywords) {
        int depth = 0;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = skipString(s, i) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth < 0) {
                    return i;
                }
            } else if (depth == 0) {
                for (String k : keywords) {
                    if (startsWithWord(s, i, k)) {
                        return i;
                    }
                }
            }
        }
        return s.length();
    }

    /** Positions of a keyword outside strings, in text order. */
    static List<Integer> keywordPositions(String s, String word) {
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = skipString(s, i) - 1;
            } else if (startsWithWord(s, i, word)) {
                found.add(i);
            }
        }
        return found;
    }

    /** Positions of calls {@code name(} outside strings, last first (so inner/later calls are rewritten first). */
    private static List<Integer> callPositions(String s, String name) {
        List<Integer> calls = new ArrayList<Integer>();
        for (int p : keywordPositions(s, name)) {
            int j = p + name.length();
            while (j < s.length() && Character.isWhitespace(s.charAt(j))) {
                j++;
            }
            if (j < s.length() && s.charAt(j) == '(') {
                calls.add(0, p);
            }
        }
        return calls;
    }

    private static final Pattern TOP = Pattern.compile("(?is)\\s*(distinct\\s+|all\\s+)?(top\\s*(\\(\\s*\\d+\\s*\\)|\\d+)(\\s+percent)?)?");

    private static int skipSelectModifiers(String s, int i) {
        Matcher m = TOP.matcher(s).region(i, s.length());
        return m.lookingAt() ? m.end() : i;
    }

    /** Blanks out strings and everything inside parentheses, keeping positions. */
    static String maskNested(String s) {
        StringBuilder b = new StringBuilder(s);
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                int end = skipString(s, i);
                for (int j = i; j < end; j++) {
                    b.setCharAt(j, ' ');
                }
                i = end - 1;
                continue;
            }
            if (c == ')') {
                depth--;
            }
            if (depth > 0 || c == '(' || c == ')') {
                b.setCharAt(i, ' ');
            }
            if (c == '(') {
                depth++;
            }
        }
        return b.toString();
    }
}
