package com.zenrator.util.database;

import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.util.Enumeration;

/**
 * A request to a repository is made by passing it a Udl.  The query Udl holds a
 * base node named "udl", whose data is the query type (select, insert, update,
 * delete), and a "where" node.
 * 
 * Comparisons are made with createComparison, which yields GT, LT, GTEQ, LTEQ or EQ
 * nodes holding a "comparator" and a "value" attribute.  Multiple comparisons are
 * combined with the AND and OR nodes from createLogicalOperator and addToOperator:
 * <pre>
 * Udl operator = RepositoryQuery.createComparison("=", "LastName", "Smith" );
 * RepositoryQuery query = new RepositoryQuery("select", operator);
 * </pre>
 * After this, the query would be submitted with executeQuery() on the specified database.  
 */
public class RepositoryQuery implements StorableUdl
{
   // basic query parameters
   public static final String SELECT = "select";
   public static final String INSERT = "insert";
   public static final String UPDATE = "update";
   public static final String DELETE = "delete";
   
   public static final String WHERE = "where";
   
   // standard logical operators
   public static final int AND = 0;
   public static final int OR = 1;
   public static final String EQ = "=";
   public static final String GT = ">";
   public static final String LT = "<";
   public static final String GTEQ = ">=";
   public static final String LTEQ = "<=";
   
   /**
    * The query Udl holds two children in order: "udl", whose data is the operation, then "where".
    * For example, new RepositoryQuery("update") holds a "udl" node with data "update" and an empty
    * "where" node.
    */
   Udl query = new Udl("RepositoryQuery");
   
   Udl udl = null;
   Udl where = new Udl(WHERE);
   
   public RepositoryQuery()
   {
	   this(SELECT);
   }
   
   /**
    * Intializes the query.
    * @param name only "select", "insert", "update", "delete" are valid; null or any other
    * value produces a "select" query (default behavior)
    */
   public RepositoryQuery(String name)
   {
	   if(name == null)
	   {
		   name = SELECT;
	   }
	   
	   udl = new Udl("udl");
	   
	   // The match is case-sensitive, so "SELECT" or "Insert" become a select query.
	   if( name.equals(SELECT) || name.equals(INSERT) || name.equals(UPDATE) || name.equals(DELETE))
	   {		   
		   //nothing - perfect name
	   }
	   else
	   {
		   name = SELECT;
	   }	
	   
	   udl.setData(name);
	   
	   query.addElement(udl);
	   query.addElement(where);
   }
   
   /**
    * Initializes the query and adds the given clause to the 'where' node.
    * The clause is typically built with createLogicalOperator, createComparison
    * and addToOperator.
    */
   public RepositoryQuery(String name, Udl whereClause)
   {
	   this(name);
	   where.addElement(whereClause);	   
   }
   
   /**
    * Intializes the query from an existing one - one built through the use of the 
    * toUdl() function.  The incoming Udl is not copied, its references are kept.
    * If it has no 'udl' node, an empty one is created.
    */
   public RepositoryQuery(Udl query)
   {
	   // The given Udl is used directly; if it holds several udl or where nodes, the last of each
	   // wins.
	   this.query = query;
	   
	   Enumeration enumerate = this.query.getElements();
	   
	   while(enumerate.hasMoreElements())
	   {
		   Udl u = (Udl)enumerate.nextElement();
		   
		   if( u.getName().equals("udl"))
		   {
			   this.udl= u;
		   }
		   if(u.getName().equals(WHERE))
		   {
			   where = u;
		   }
	   }
	   
	   // create the defaults if something happened
	   if(udl == null)
	   {
		   udl = new Udl("udl");
	   }
   }
      
   public void addUdl(Udl insertData)
   {
	   // Data is added under the udl node, next to the operation name, for example the records of
	   // an insert.
	   udl.addElement(insertData);
   }
   
   public Udl getQuery()
   {
      return query;	   
   }
   
   /**
    * Gets the base data Udl 
    */
   public Udl getBaseUdl()
   {
	   return udl;	   
   }
   
   public Udl getWhereClause()
   {
      return where;
   }
   
   /**
    * Returns an 'AND' or 'OR' Udl, or null for any other value
    * @param op AND or OR
    * @see RepositoryQuery#AND
    * @see RepositoryQuery#OR
    */
   public static Udl createLogicalOperator(int op)
   {
	   Udl udl;
	   
	   if( op == OR)
	   {
		   udl = new Udl("OR");
	   }
	   else if(op == AND)
	   {
		   udl = new Udl("AND");		   
	   }
	   else
	   {
		   // Callers must check for null before passing the result to addToOperator, which would
		   // throw NullPointerException on it.
		   udl = null;
	   }
	   
	   return udl;	   
   }
   
   /**
    * Creates a comparison between a user-specified value 
    * and an attribute in the data in the repository
    * @param op : > < >= <=; anything else is treated as = 
    * @param udlName the attribute compared
    * @param value the value to be compared against
    */
   public static Udl createComparison(String op, String udlName, Object value)
   {
	   // op must not be null. Matching is exact, so "==" or "!=" also become EQ. For example,
	   // createComparison(">=", "Age", 30) gives a GTEQ node with comparator "Age" and value 30.
	   if(op.equals(GT))
	   {
		   op = "GT";
	   }
	   else if(op.equals(LT))
	   {
		   op = "LT";
	   }
	   else if(op.equals(GTEQ))
	   {
		   op = "GTEQ";
	   }
	   else if(op.equals(LTEQ))
	   {
		   op = "LTEQ";
	   }
	   else
	   {
		   op = "EQ";
	   }
	   
	   Udl udl = new Udl( op );
	   
	   udl.addAttribute("comparator", udlName );
	   udl.addAttribute("value", value);
	   
	   return udl;	   
   }
   
   /**
    * Used to aggregate multiple logical operators and data comparisons
    * @param op the operator Udl the item is added to
    * @return op
    */
   public static Udl addToOperator( Udl op, Udl item)
   {
	   op.addElement( item );
	   return op;	   
   }

   /**
    * Returns a copy of the query Udl
    */
   public Udl toUdl()
   {
	   return query.clone();
   }   
}
