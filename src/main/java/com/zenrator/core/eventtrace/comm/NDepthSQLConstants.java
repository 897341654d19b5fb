/*
 * Holds SQL keywords, operators, aggregate function names, field names and regular expressions as
 * static string and char constants for building query text. Most keywords and operators carry
 * their own leading and trailing spaces, so they can be joined straight between operands without
 * adding spacing. The field-type lists are single strings of names separated by spaces. The class
 * is final and declares only constants.
 */
package com.zenrator.core.eventtrace.comm;

/**
 * <li>Title: NDepthSQLConstants</li>
 * <li>Description: Generic & reusable smart constants and definitions for the ndepth query
 *                  parser/broker classes, data sources, etc.
 */
public final class NDepthSQLConstants
{
    /**
     * SQL_SELECT has no leading space because it starts a statement; the clauses that follow each
     * bring spaces on both sides, so "SELECT " + "a" + " FROM " + "t" gives "SELECT a FROM t".
     */
    public static final String SQL_SELECT   = "SELECT ";
    public static final String SQL_DISTINCT = " DISTINCT ";
    public static final String SQL_FROM     = " FROM ";
    public static final String SQL_WHERE    = " WHERE ";
    public static final String SQL_GROUPBY  = " GROUP BY ";
    public static final String SQL_HAVING   = " HAVING ";
    public static final String SQL_ORDERBY  = " ORDER BY ";
    public static final String SQL_LIMIT    = " LIMIT ";
    public static final String SQL_OFFSET   = " OFFSET ";

    /**
     * The sort directions have a leading space only, because they come last after an ORDER BY
     * column.
     */
    public static final String SQL_DESC     = " DESC";
    public static final String SQL_ASC      = " ASC";
    public static final String SQL_INNERJOIN= " INNER JOIN ";

    public static final String SQL_ON       = " ON ";
    public static final String SQL_UNION    = " UNION ";
    public static final String SQL_AS       = " AS ";

    public static final String SQL_OR       = " OR ";
    public static final String SQL_OR_NOT   = " OR NOT ";
    public static final String SQL_AND      = " AND ";
    public static final String SQL_AND_NOT  = " AND NOT ";
    public static final String SQL_NOT      = " NOT ";

    public static final String SQL_EQ       = " = ";
    public static final String SQL_NE       = " != ";
    public static final String SQL_LT       = " < ";
    public static final String SQL_LTE      = " <= ";
    public static final String SQL_GT       = " > ";
    public static final String SQL_GTE      = " >= ";

    public static final String SQL_BETWEEN    = " BETWEEN ";
    public static final String SQL_NOTBETWEEN = " NOT BETWEEN ";
    public static final String SQL_IN         = " IN ";
    public static final String SQL_NOTIN      = " NOT IN";
    /**
     * ILIKE is the case-insensitive pattern match of SQL dialects such as PostgreSQL, so these
     * LIKE constants ignore letter case.
     */
    public static final String SQL_LIKE       = " ILIKE ";
    public static final String SQL_NOTLIKE    = " NOT ILIKE ";

    /**
     * These are single chars, not strings, for parentheses, quoting and list separators around
     * values and function arguments.
     */
    public static final char   SQL_OPEN     = '(';
    public static final char   SQL_CLOSE    = ')';
    public static final char   SQL_TICK     = '\'';
    public static final char   SQL_QUOTE    = '"';
    public static final char   SQL_COMMA    = ',';
    /**
     * In a LIKE pattern, "%" matches any run of characters, including none, and "_" matches
     * exactly one character.
     */
    public static final String SQL_WILDCARD = "%";
    public static final String SQL_WILDSINGLE = "_";

    /**
     * The aggregate names have a leading space and no parentheses, so a caller adds SQL_OPEN, the
     * argument and SQL_CLOSE, as in " COUNT" + '(' + "*" + ')'.
     */
    public static final String SQL_COUNT    = " COUNT";
    public static final String SQL_AVG      = " AVG";
    public static final String SQL_MAX      = " MAX";
    public static final String SQL_MIN      = " MIN";
    /**
     * STDDEV_SAMP and VAR_SAMP are the sample forms, which divide by n - 1 rather than n.
     */
    public static final String SQL_STDDEV   = " STDDEV_SAMP";
    public static final String SQL_VAR      = " VAR_SAMP";
    public static final String SQL_TIME_SLICE  = " TIME_SLICE";
    public static final String SQL_SUM      = " SUM";

    public static final String VT_ALERTCOUNT     = "alertcount";
    public static final String VT_ALERTKEY       = "alertkey";
    public static final String VT_ES_DATE        = "detectiondatetime";
    public static final String VT_ALRT_ACR       = "alrt";
    public static final String VT_MGRDATE        = "managerdatekey";
    public static final String VT_ALRTDATE       = "detectiontime";
    public static final String VT_ALERTID        = "alertid";
    public static final String VT_EVENTINFO      = "eventinfo";
    public static final String VT_DETECTIONIP    = "detectionip";
    public static final String VT_USERNAME       = "sourceaccount";
    public static final String VT_MANAGER        = "manager";

    // These are some lists of field types:
    public static final String VT_NUMBERFIELDS   = "uuid_ insertionip manager severity sourceport destinationport port agentuniqueid packversion modtype grouptype licensemaximum agentuid failurecount filesscanned bootsectorsscanned";
    /**
     * These are space-separated field names; a single name can be found in the list by splitting
     * on spaces.
     */
    public static final String VT_DATEFIELDS     = "insertiontime detectiontime softwaredate";


    public static final String EVENT_QUERY_DEFINITION = "event";
    public static final String VT_QUERY_PRIORITY_FIELDS = "time event managerdatekey alertid alertkey uuid_key2 uuid_key5 uuid_key7 manager partkey severity toolalias inferencerule providersid insertionip insertionname extraneousinfo eventinfo str17 str12 str11 str15 str13 str2 str14 str1 str3 str16 str8 str6 str10 str7 str9 str5 str4 uuid_ insertiontime detectiontime managertime num1 num2 date1 detectionip ";
    public static final String VT_NDEPTHTOKEN    = "ndepthtoken";

    public static final String VT_UUID       = "uuid_";
    public static final String VT_TOKEN      = "token";
    public static final String VT_ISFIELD    = "SELECTFIELD";
    /**
     * The first pattern gives eight digits ordered year, month, day; the second adds a time of day
     * in 24-hour form, using java.text.SimpleDateFormat letters.
     */
    public static final String VT_DATESTR    = "yyyyMMdd";
    public static final String VT_DATETIME   = "yyyy-MM-dd HH:mm:ss";
    public static final String VT_ALL        = "*";

    /**
     * These are the time unit names passed as text to the TIME_SLICE function.
     */
    public static final String TS_MILLISECOND   = "MILLISECOND";
    public static final String TS_SECOND        = "SECOND";
    public static final String TS_MINUTE        = "MINUTE";
    public static final String TS_HOUR          = "HOUR";
    public static final String TS_DAY           = "DAY";
    public static final String TS_WEEK          = "WEEK";
    public static final String TS_MONTH         = "MONTH";
    public static final String TS_YEAR          = "YEAR";

    /**
     * With String.matches this pattern accepts only a string made entirely of one or more digits,
     * so "42" passes while "4a" and "" fail.
     */
    public static final String NUMBER_REGEX     = "[0-9]+";
    public static final String ALIAS_SLICE      = ".SLICE";

    /**
     * Each pattern uses a negative lookbehind to match the wildcard only when no backslash comes
     * before it: in "a*b\*c" only the first "*" matches.
     */
    public static final String WILDCARD_REPLACE_STAR     = "(?<!\\\\)[*]";
    public static final String WILDCARD_REPLACE_QUEST    = "(?<!\\\\)[?]";
    public static final String WILDCARD_REPLACE_TICK     = "(?<!\\\\)[']";
    /**
     * These patterns match the escaped form, a backslash followed by "*" or "?", so escaped
     * wildcards can be found separately from bare ones.
     */
    public static final String REGEX_BSLASH_STAR	      = "[\\\\][*]";
    public static final String REGEX_BSLASH_QUEST	      = "[\\\\][?]";
}
