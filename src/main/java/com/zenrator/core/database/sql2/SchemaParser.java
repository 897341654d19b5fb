package com.zenrator.core.database.sql2;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This class provides static only methods for parsing
 * database schema files and returning object designed
 * to aid in access to the DB.
 */
public class SchemaParser implements CvsVersionInterface
{

    /**
     * The CvsInfo for this class.
     */
    public static final CvsInfo VERSION = new CvsInfo(
                          "$Id: SchemaParser.java 23873 2011-03-14 18:40:48Z devuser $");

    /**
     * The String which is the module name for logging purposes.
     */
    public static final String MODULE = "SchemaParser";

    /**
     * Array index for a table column's index.
     */
    public static final int TABLE_COLUMN_INDEX = 0;
    public static final int TABLE_COLUMN_TYPE = 1;
    public static final int TABLE_COLUMN_LENGTH = 2;

    @Override
    public CvsInfo version()
    {
        return VERSION;
    }

    @Override
    public String module()
    {
        return MODULE;
    }

    /**
     * Returns a HashMap where the key is the column name (stripped of quotes)
     * and the value is an integer array, in column index order, with each value
     * as follows.
     *
     *  values are:
     *        0: Column Index
     *        1: DataType value (java.sql.Types)
     *        2: Length
     *           char and varchar types carry their declared length.
     *           bigint and timestamp fields are 0.
     *
     * Empty lines, lines starting with '#', lines with fewer than two tokens
     * and CREATE / PARTITION lines are skipped.
     *
     * @param in   The BufferedReader to read from.  Will ALWAYS be closed.
     * @param sourceName The name of the source, used in error messages.
     * @return The column definitions keyed by column name.
     */
    public static final HashMap<String, int[]> loadTableColumns(BufferedReader in, final String sourceName)
        throws IOException
    {
        // A LinkedHashMap keeps the columns in file order, so iterating the returned map visits
        // them in index order.
        HashMap<String, int[]> colDefsMap = new LinkedHashMap<String, int[]>();

        String[] SQL_RESERVED = new String[]{ "CREATE", "PARTITION" };

        try
        {
            String line;
            // The index counts only accepted columns, so skipped lines and bad types leave no gaps
            // in the numbering.
            int index = 0;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();

                if (line.length() != 0 && line.charAt(0) != '#')
                {
                    String[] nameValue = line.split("\\s+");
                    // A line with fewer than two tokens has no type to parse and is dropped
                    // without a log.
                    if (nameValue.length < 2)
                    {
                        continue;
                    }

                    boolean ignore = false;
                    for (String s : SQL_RESERVED)
                    {
                        // The match is case-insensitive, so "create" and "Partition" lines are
                        // skipped as well.
                        if (s.equalsIgnoreCase(nameValue[0]))
                        {
                            ignore = true;
                            break;
                        }
                    }

                    if (ignore == false)
                    {
                        int[] colInfo = new int[3];
                        colInfo[TABLE_COLUMN_INDEX] = index;

                        // We could do more analysis of the type here.
                        String colName = nameValue[0];
                        String typeDef = nameValue[1];
                        int commaIndex = typeDef.indexOf(',');
                        // Only a comma past position 1 is cut, so "varchar(10)," becomes
                        // "varchar(10)"; a comma at 0 or 1 is left in place.
                        if (commaIndex > 1)
                        {
                            typeDef = typeDef.substring(0, commaIndex);
                        }

                        // Checked before the plain "char(" test because "varchar(" also contains
                        // "char(".
                        int offset = typeDef.toLowerCase().indexOf("varchar(");
                        if (offset >= 0)
                        {
                            // Handle strings.
                            int endparenth = typeDef.indexOf(")");
                            if (endparenth < 0)
                            {
                                endparenth = typeDef.length();
                            }
                            // For "VARCHAR(32)" the text between the parentheses is "32", giving a
                            // length of 32.
                            String sqlLenStr = typeDef.substring(offset + "varchar(".length(), endparenth).trim();
                            try
                            {
                                // If the length does not parse, the column is still kept with
                                // length 0 and type VARCHAR.
                                colInfo[TABLE_COLUMN_LENGTH] = Integer.parseInt(sqlLenStr);
                            }
                            catch (NumberFormatException nfe)
                            {
                                Log.err(VERSION, SchemaParser.class, "Bad length in file " + sourceName + " : " + line);
                            }
                            colInfo[TABLE_COLUMN_TYPE] = java.sql.Types.VARCHAR;
                        }
                        else if (typeDef.trim().equalsIgnoreCase("bigint"))
                        {
                            colInfo[TABLE_COLUMN_TYPE] = java.sql.Types.BIGINT;
                        }
                        else if (typeDef.trim().equalsIgnoreCase("timestamp"))
                        {
                            colInfo[TABLE_COLUMN_TYPE] = java.sql.Types.TIMESTAMP;
                        }
                        else
                        {
                            // For "char(8)" the length is 8; a type written with a space, such as
                            // "char (8)", ends up here as "Bad type".
                            offset = typeDef.toLowerCase().indexOf("char(");
                            if (offset >= 0)
                            {
                                // Handle strings.
                                int endparenth = typeDef.indexOf(")");
                                if (endparenth < 0)
                                {
                                    endparenth = typeDef.length();
                                }
                                String sqlLenStr = typeDef.substring(offset + "char(".length(), endparenth).trim();
                                try
                                {
                                    colInfo[TABLE_COLUMN_LENGTH] = Integer.parseInt(sqlLenStr);
                                }
                                catch (NumberFormatException nfe)
                                {
                                    Log.err(VERSION, SchemaParser.class, "Bad length in file " + sourceName + " : " + line);
                                }
                                colInfo[TABLE_COLUMN_TYPE] = java.sql.Types.CHAR;
                            }
                            else
                            {
                                Log.err(VERSION, SchemaParser.class, "Bad type in file " + sourceName + " : " + line);
                                // An unknown type is logged and skipped without using an index
                                // number.
                                continue;
                            }
                        }

                        // Quotes become spaces and are then trimmed, so "\"Name\"" is stored as
                        // Name; a later duplicate name replaces the earlier entry but keeps its
                        // place in iteration order.
                        colName = colName.replace('"', ' ').trim();

                        colDefsMap.put(colName, colInfo);
                        ++index;
                    }
                }
            }
        }
        finally
        {
            // The reader is closed even when readLine throws, as the javadoc promises.
            in.close();
        }

        return colDefsMap;
    }
}
