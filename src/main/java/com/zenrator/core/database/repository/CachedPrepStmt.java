/*
 * Plain mutable holder with public fields that pairs a PreparedStatement with parameter metadata
 * and a count; it has no behavior of its own.
 */
package com.zenrator.core.database.repository;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class CachedPrepStmt
{
    public HashMap<String, Integer> _fieldnames    = null;
    public int                      _paramCount    = 0;
    public boolean[]                _paramFlags    = null;
    public int[]                    _paramTypes    = null;
    public PreparedStatement        _prepstmt      = null;
    public int                      _count         = 0;
}
