/*
 * Static JDBC helpers that turn SQLException into unchecked exceptions carrying a caller-supplied
 * or generated message. Getters read numeric columns through the primitive JDBC accessors and use
 * wasNull to return null for SQL NULL, while setters write NULL for null input. Row processing
 * runs a callback over each remaining row (apply), collects mapped rows into a collection and
 * closes the result set (mapTo, map, mapToSet), or yields them lazily through SQLTransformer.
 * Several methods call first() or beforeFirst(), which need a scrollable result set.
 */
package lmu.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class SQLUtils {
	/**
	 * Reads the first generated key of a statement executed with key generation requested; an
	 * empty key set throws instead of giving a default id.
	 */
	public static int getGeneratedId(PreparedStatement ps){
		try {
			ResultSet rs = ps.getGeneratedKeys();
			if(!rs.first())
				throw new RuntimeException("could not generate new id with statement: "+ps);
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new RuntimeException("error while getting generated key with statement: "+ps,e);
		}
	}

	/**
	 * The statement is closed by try-with-resources once a prefix is found or an error occurs.
	 */
	public static String generatePrefix(DbConnection con,int length,String table_suffix){
		try(Statement st = con.getConnection().createStatement()){
			return generatePrefix(st, length, table_suffix);
			}catch (SQLException e) {
				throw new FRuntimeException("error: %s  while generating prefix with suffix: %s",e,e.getMessage(),table_suffix);
			}
	}

	/**
	 * Draws random strings of the given length until a SHOW TABLES query finds no table named
	 * prefix plus suffix; there is no attempt limit.
	 */
	public static String generatePrefix(Statement st,int length,String table_suffix){
		try{
			String prefix=null;
			while(prefix==null){
				prefix = StringUtils.generateRandomString(length);
				ResultSet rs = st.executeQuery("show tables like '"+prefix+table_suffix+"';");
				// No row means the name is free, so break keeps the prefix; otherwise prefix is
				// reset to null to draw again.
				if(!rs.first())
					break;
				prefix=null;
			}
			return prefix;
		}catch (SQLException e) {
			throw new RuntimeException("sql error:"+e.getMessage()+" while generating random prefix for table: "+table_suffix,e);
		}
	}
	
	/**
	 * Runs a one-row select only to read column metadata; columns are 1-based, names match exactly
	 * via equals, and the result is a java.sql.Types code, or null if no column has that name.
	 */
	public static Integer getDefinedColumnType(Statement st,String table,String colname){
		if(colname==null)
			throw new RuntimeException("cannot check null-columname in "+table+"!");
		try {
			ResultSet rs = st.executeQuery("select * from "+table+" limit 1");
			ResultSetMetaData rsmd = rs.getMetaData();

			for(int i=0;i<rsmd.getColumnCount();i++){
				String n=rsmd.getColumnName(i+1);
				if(n.equals(colname)){
					return rsmd.getColumnType(i+1);
				}
			}
			return null;
		} catch (SQLException e) {
			throw new RuntimeException("error: "+e.getMessage()+" while checking if column: "+colname+" exists in "+table,e);
		}
	}

	public static String getString(ResultSet rs,String colname,String error){
		return check(rs,colname,(_rs,n)->_rs.getString(n),error);
	}
	public static String getString(ResultSet rs,int colidx,String error){
		return check(rs,colidx,(_rs,n)->_rs.getString(n),error);
	}

	
	static interface SQGetter1<A>{
		A get(ResultSet rs,String colname) throws SQLException;
	}
	static interface SQGetter2<A>{
		A get(ResultSet rs,int colidx) throws SQLException;
	}
	/**
	 * Lets the getString and getDouble overloads pass a lambda and get SQLException rethrown as
	 * FRuntimeException with the caller's error text followed by the SQL message in parentheses.
	 */
	public static <A> A check(ResultSet rs,String colname,SQGetter1<A> mg,String error){
		try{
			return mg.get(rs,colname);
		}catch(SQLException se){
			throw new FRuntimeException("%s (%s)",error,se.getMessage());
		}
	}
	
	public static <A> A check(ResultSet rs,int colidx,SQGetter2<A> mg,String error){
		try{
			return mg.get(rs,colidx);
		}catch(SQLException se){
			throw new FRuntimeException("%s (%s)",error,se.getMessage());
		}
	}
	/**
	 * Wraps the throwing name-based getDouble below, so a read failure becomes an unchecked error
	 * with the given text.
	 */
	public static Double getDouble(ResultSet rs,String colname,String error){
		return check(rs,colname,(_rs,n)->getDouble(_rs,n),error);
	}
	/**
	 * getDouble returns 0 for SQL NULL, so wasNull, which reports on the last column read, must be
	 * checked right after the read to return null instead.
	 */
	public static Double getDouble(ResultSet rs,String colname) throws SQLException{
		double rv = rs.getDouble(colname);
		if(rs.wasNull())return null;
		return new Double(rv);
	}
	public static Double getDouble(ResultSet rs,int colindex) throws SQLException{
		double rv = rs.getDouble(colindex);
		if(rs.wasNull())return null;
		return new Double(rv);
	}
	public static Float getFloat(ResultSet rs,String colname) throws SQLException{
		Float rv = rs.getFloat(colname);
		if(rs.wasNull())return null;
		return new Float(rv);
	}
	public static Float getFloat(ResultSet rs,int colindex) throws SQLException{
		Float rv = rs.getFloat(colindex);
		if(rs.wasNull())return null;
		return new Float(rv);
	}
	/**
	 * NaN is written as SQL NULL just like null.
	 */
	public static void setDouble(PreparedStatement ps,int pos,Double v) throws SQLException{
		if(v==null || v.isNaN())
			ps.setNull(pos, Types.DOUBLE);
		else
			ps.setDouble(pos, v);
	}
	public static void setInt(PreparedStatement ps,int pos,Integer v) throws SQLException{
		if(v==null)
			ps.setNull(pos, Types.INTEGER);
		else
			ps.setInt(pos, v);
	}
	public static Integer getInteger(ResultSet rs,String colname) throws SQLException{
		Integer rv = rs.getInt(colname);
		if(rs.wasNull())return null;
		return new Integer(rv);
	}
	/**
	 * Unlike the name-based variant, this one rethrows SQLException unchecked with the column
	 * index in the message.
	 */
	public static Integer getInteger(ResultSet rs,int colindex) {
		try{
		Integer rv = rs.getInt(colindex);
		if(rs.wasNull())return null;
		return new Integer(rv);
		}catch(SQLException se){
			throw new FRuntimeException("error: %s while fetching col: %d from resultset",se,se.getMessage(),colindex);
		}
	}
	public static Long getLong(ResultSet rs,String colname) throws SQLException{
		Long rv = rs.getLong(colname);
		if(rs.wasNull())return null;
		return new Long(rv);
	}
	public static Long getLong(ResultSet rs,int colindex) throws SQLException{
		Long rv = rs.getLong(colindex);
		if(rs.wasNull())return null;
		return new Long(rv);
	}
	
	public static interface RSApplyer{
		void apply(ResultSet rs) throws SQLException;
	}
	
	/**
	 * Iterates from the current cursor position to the end; SQLException from the callback is
	 * rethrown unchecked like cursor errors, and the result set stays open.
	 */
	public static void apply(ResultSet rs,RSApplyer rapply){
		try{
			while(rs.next()){
				rapply.apply(rs);
			}
		}catch(SQLException se){
			throw new FRuntimeException("sql error: %s while iterating over results",se,se.getMessage());
		}
	}
	

	
	public static interface RSMapper<A>{
		A map(ResultSet rs) throws SQLException ;
	}
	
	/**
	 * One-row look-ahead iterator: the constructor maps the first row and each next() returns the
	 * held value after mapping the following row. A mapper result of null ends iteration at that
	 * row, and the result set is closed once no further row exists.
	 */
	static class SQLTransformer<A> implements Iterator<A>{
		ResultSet rs;
		RSMapper<A> map;
		A n=null;
		public SQLTransformer(ResultSet rs,RSMapper<A> map){
			this.map = map;
			this.rs = rs;
			move();
		}
		
		
		void move(){
			n =null;
			try{
			if(rs.next()){
				n = map.map(rs);
			}else{
				try{
				rs.close();
				}catch(SQLException se){
					throw new FRuntimeException("sql error: %s while closing result set",se,se.getMessage());
				}
			}
			}catch(SQLException se){
				// showResults renders the current row so the failing entry appears in the message.
				throw new FRuntimeException("sql error: %s while converting entry: %s",se,se.getMessage(),showResults(rs));
			}
		}
		@Override
		public boolean hasNext() {
			return n!=null;
		}

		@Override
		public A next() {
			// Returns null instead of throwing when exhausted.
			if(!hasNext())return null;
			A rv = n;
			move();
			return rv;
		}
		
	}
	
	/**
	 * Adds every remaining row to the given collection and then closes the result set; a Vector
	 * keeps row order while a HashSet drops rows whose mapped values are equal.
	 */
	public static <A,C extends Collection<A>> C mapTo(ResultSet rs,RSMapper<A> rmap,C c){
		apply(rs,rrs->c.add(rmap.map(rrs)));
		try{
			rs.close();
			return c;
		}catch(SQLException se){
			throw new FRuntimeException("sql error: %s while closing result set",se,se.getMessage());
		}
	}
	
	public static <A> Iterator<A> transform(ResultSet rs,RSMapper<A> map){
		return new SQLTransformer<A>(rs,map);
	}
	
	public static <A> Vector<A> map(ResultSet rs,RSMapper<A> rmap){
		return mapTo(rs,rmap,new Vector<A>());
	}
	
	public static <A> HashSet<A> mapToSet(ResultSet rs,RSMapper<A> rmap){
		return mapTo(rs,rmap,new HashSet<A>());
	}
	
	/**
	 * True when there is no row; moves the cursor back before the first row. Needs a scrollable
	 * result set.
	 */
	public static boolean isEmpty(ResultSet rs){
		try {
			boolean rv = rs.first();
			rs.beforeFirst();
			return !rv;
		} catch (SQLException e) {
			throw new RuntimeException("sql error while checking if result set empty: "+e.getMessage(),e);
		}
	}

	/**
	 * Builds space-separated label:value pairs for the current row; binary and large-object types
	 * print a placeholder, and SQL errors yield an error text instead of an exception, so the
	 * method can be used while building other error messages.
	 */
	public static String showResults(ResultSet rs){
		try {
			ResultSetMetaData rsm= rs.getMetaData();
			StringBuffer sb = new StringBuffer();
			for(int i=1;i<=rsm.getColumnCount();i++){
				String v=null;
				int type=rsm.getColumnType(i);
				switch(type){
				case Types.BINARY:
				case Types.DATALINK:
				case Types.BLOB:
				case Types.CLOB:
					v="<binary";
					break;
					default:v=rs.getString(i);
				}
				if(sb.length()>0)sb.append(' ');
				sb.append(rsm.getColumnLabel(i)+":"+v);
			}
			return sb.toString();
		} catch (SQLException e) {
			return "error: "+e.getMessage()+" while getting attribs from sql result set";
		}
	}

	/**
	 * Moves the cursor before the first row so the rows can be read again; needs a scrollable
	 * result set.
	 */
	public static void reset(ResultSet rs){
		try {
			rs.beforeFirst();
		} catch (SQLException e) {
			throw new RuntimeException("sql error while resetting resultset");
		}
	}
}
