/*
 * Integration tests for SQLUtils against a live database whose URL, user and password come from
 * environment variables. setUp opens one shared connection, creates a scratch table under a random
 * prefix and inserts three rows: full values, all nulls, and NaN with zeros. It records the
 * generated ids in insert order in ids. The tests read that table, so they rely on setUp having
 * run and on ids matching "order by id". tearDown drops the table; the converter test creates and
 * drops a table of its own.
 */
package lmu.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.*;
import lmu.utils.SimpleTypeConverter.SIMPLETYPE;
import lmu.utils.SimpleTypeConverter.SQLConverter;

class SQLUtilsTest {
	static DbConnection db;
	static Connection con;
	static String t;
	/**
	 * Generated keys in insert order, compared against queries sorted by id.
	 */
	static Vector<Integer> ids = new Vector<>();

	/**
	 * Fails with the variable's name instead of passing null on to the connection.
	 */
	static String env(String k) {
		String v = System.getenv(k);
		assertNotNull(v, k + " not set");
		return v;
	}

	static DbConnection open(String pw) {
		return new DbConnection(env("LMU_TEST_DB_URL"), env("LMU_TEST_DB_USER"), pw);
	}

	@BeforeAll
	static void setUp() throws SQLException {
		db = open(env("LMU_TEST_DB_PASSWORD"));
		con = db.getConnection();
		// The suffix is appended to the random prefix to make the table name; the prefix test
		// below shows that generatePrefix skips any prefix whose prefix+suffix table already
		// exists.
		t = SQLUtils.generatePrefix(db, 8, "sqlt") + "sqlt";
		con.createStatement().execute("create table " + t + " (id int auto_increment primary key, d double, f float, i int, l bigint, s varchar(9))");
		PreparedStatement ps = con.prepareStatement("insert into " + t + " (d,f,i,l,s) values (?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		// Row two checks that null setters and getters keep nulls; row three stores NaN in d,
		// which the getters read back as null, while its zeros must stay 0 rather than turn into
		// null.
		for (Object[] r : new Object[][] { { 1.5, 2.5f, 3, 4L, "a" }, { null, null, null, null, null }, { Double.NaN, 0f, 0, 0L, "a" } }) {
			SQLUtils.setDouble(ps, 1, (Double) r[0]);
			ps.setObject(2, r[1]);
			SQLUtils.setInt(ps, 3, (Integer) r[2]);
			ps.setObject(4, r[3]);
			ps.setObject(5, r[4]);
			ps.executeUpdate();
			// Reads the key of the insert just executed, so it has to follow each executeUpdate.
			ids.add(SQLUtils.getGeneratedId(ps));
		}
	}

	@AfterAll
	static void tearDown() throws SQLException {
		if (con != null) con.createStatement().execute("drop table if exists " + t);
	}

	@Test
	void generatePrefixAndConnection() throws SQLException {
		// StringUtils.rand is shared, so it is saved here and restored in finally; a seeded Random
		// would otherwise leak into other tests.
		Random r = StringUtils.rand;
		String taken = null;
		try {
			// With seed 1 the first two 6-character strings are known; a table is made from the
			// first, and reseeding makes generatePrefix draw that taken name first, so it must
			// move on and return the second.
			StringUtils.rand = new Random(1);
			taken = StringUtils.generateRandomString(6);
			String next = StringUtils.generateRandomString(6);
			con.createStatement().execute("create table " + taken + "sqlt (x int)");
			StringUtils.rand = new Random(1);
			String p = SQLUtils.generatePrefix(db, 6, "sqlt");
			assertEquals(next, p);
			assertFalse(con.getMetaData().getTables(null, null, p + "sqlt", null).next());
		} finally {
			StringUtils.rand = r;
			con.createStatement().execute("drop table if exists " + taken + "sqlt");
		}
		// A wrong password surfaces as an FRuntimeException whose message ends with the URL.
		FRuntimeException e = assertThrows(FRuntimeException.class, () -> open("x" + env("LMU_TEST_DB_PASSWORD")));
		assertTrue(e.getMessage().endsWith("while connecting to " + env("LMU_TEST_DB_URL")));
		DbConnection c = open(env("LMU_TEST_DB_PASSWORD"));
		c.con.close();
		assertThrows(RuntimeException.class, () -> SQLUtils.generatePrefix(c, 4, "sqlt"));
		// Every method of this proxy throws SQLException; generatePrefix wraps that failure in a
		// message ending with the suffix it was asked for.
		c.con = (Connection) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (o, m, a) -> {
			throw new SQLException("closed");
		});
		e = assertThrows(FRuntimeException.class, () -> SQLUtils.generatePrefix(c, 4, "sqlt"));
		assertTrue(e.getMessage().endsWith("with suffix: sqlt"), e.getMessage());
	}

	@Test
	void generatedIdAndColumnType() throws SQLException {
		Statement st = con.createStatement();
		assertEquals(3, ids.size());
		// map converts each row in cursor order, so the list equals ids.
		assertEquals(ids, SQLUtils.map(st.executeQuery("select id from " + t + " order by id"), rs -> rs.getInt(1)));
		// A statement prepared without RETURN_GENERATED_KEYS yields no key, and getGeneratedId
		// throws.
		assertThrows(RuntimeException.class, () -> SQLUtils.getGeneratedId(con.prepareStatement("select 1")));
		assertEquals(Types.INTEGER, SQLUtils.getDefinedColumnType(st, t, "id"));
		assertEquals(Types.VARCHAR, SQLUtils.getDefinedColumnType(st, t, "s"));
		// An unknown column gives null, while a null column name throws.
		assertNull(SQLUtils.getDefinedColumnType(st, t, "x"));
		assertThrows(RuntimeException.class, () -> SQLUtils.getDefinedColumnType(st, t, null));
	}

	/**
	 * Reads every column by name and by 1-based index of "select d,f,i,l,s", giving 11 values; the
	 * three-argument forms carry an extra message text.
	 */
	static Object[] row(ResultSet rs) throws SQLException {
		return new Object[] { SQLUtils.getDouble(rs, "d"), SQLUtils.getDouble(rs, 1), SQLUtils.getDouble(rs, "d", "e"),
				SQLUtils.getFloat(rs, "f"), SQLUtils.getFloat(rs, 2), SQLUtils.getInteger(rs, "i"), SQLUtils.getInteger(rs, 3),
				SQLUtils.getLong(rs, "l"), SQLUtils.getLong(rs, 4), SQLUtils.getString(rs, "s", "e"), SQLUtils.getString(rs, 5, "e") };
	}

	@Test
	void nullAwareGettersAndSetters() throws SQLException {
		ResultSet rs = con.createStatement().executeQuery("select d,f,i,l,s from " + t + " order by id");
		rs.next();
		assertArrayEquals(new Object[] { 1.5, 1.5, 1.5, 2.5f, 2.5f, 3, 3, 4L, 4L, "a", "a" }, row(rs));
		rs.next();
		assertArrayEquals(new Object[11], row(rs));
		rs.next();
		// NaN in d comes back as null from all three double getters, while the float, int and long
		// zeros stay 0.
		assertArrayEquals(new Object[] { null, null, null, 0f, 0f, 0, 0, 0L, 0L, "a", "a" }, row(rs));
		// A missing column throws, and the message starts with the supplied text followed by " (".
		FRuntimeException e = assertThrows(FRuntimeException.class, () -> SQLUtils.getDouble(rs, "x", "no x"));
		assertTrue(e.getMessage().startsWith("no x ("));
		assertThrows(FRuntimeException.class, () -> SQLUtils.getInteger(rs, 9));
	}

	@Test
	void mapAndTransform() throws SQLException {
		Statement st = con.createStatement();
		String q = "select id from " + t + " order by id";
		// Two "a" rows and one null row collapse to the set {"a", null}.
		assertEquals(new HashSet<>(Arrays.asList("a", null)), SQLUtils.mapToSet(st.executeQuery("select s from " + t), rs -> rs.getString(1)));
		ResultSet rs = st.executeQuery(q);
		// transform converts lazily while iterating and closes the result set once it is
		// exhausted.
		Iterator<Integer> it = SQLUtils.transform(rs, r -> r.getInt(1));
		Vector<Integer> v = new Vector<>();
		while (it.hasNext()) v.add(it.next());
		assertEquals(ids, v);
		assertTrue(rs.isClosed());
		assertThrows(FRuntimeException.class, () -> SQLUtils.map(st.executeQuery(q), r -> r.getInt("x")));
		FRuntimeException e = assertThrows(FRuntimeException.class, () -> SQLUtils.transform(st.executeQuery(q), r -> r.getInt("x")));
		// The failing row is named in the message as label:value text, here the first row's id.
		assertTrue(e.getMessage().endsWith("while converting entry: id:" + ids.get(0)), e.getMessage());
	}

	@Test
	void scrollableResult() throws SQLException {
		// Scroll-insensitive, because isEmpty and reset move the cursor backwards.
		Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		assertTrue(SQLUtils.isEmpty(st.executeQuery("select id from " + t + " where id<0")));
		ResultSet rs = st.executeQuery("select id,d,s from " + t + " order by id");
		assertFalse(SQLUtils.isEmpty(rs));
		// isEmpty leaves the cursor before the first row, so there is no current row and
		// showResults reports an error.
		assertTrue(SQLUtils.showResults(rs).startsWith("error: "));
		assertTrue(rs.next());
		// showResults joins label:value pairs of the current row with spaces and prints nulls as
		// "null".
		assertEquals("id:" + ids.get(0) + " d:1.5 s:a", SQLUtils.showResults(rs));
		while (rs.next());
		// After the cursor ran past the end, reset puts it before the first row, so two next()
		// calls land on the second row.
		SQLUtils.reset(rs);
		rs.next();
		rs.next();
		assertEquals("id:" + ids.get(1) + " d:null s:null", SQLUtils.showResults(rs));
	}

	@Test
	void sqlConverterRoundTrips() throws SQLException {
		SIMPLETYPE[] ts = SIMPLETYPE.values();
		// vs is paired with SIMPLETYPE.values() by position, so it needs one sample per constant
		// in declaration order.
		Object[] vs = { 42, true, 1.5f, 2.25, 1L << 40, "it's", "c" }, nul = new Object[ts.length];
		String c = SQLUtils.generatePrefix(db, 8, "sqlc") + "sqlc", cols = "", qs = "";
		for (int i = 0; i < ts.length; i++) {
			// cols starts with a comma, so it can follow the id column in the create statement.
			cols += ",c" + i + " " + ts[i].getSQLConverter().getSQLType();
			qs += (i > 0 ? ",?" : "?");
		}
		Statement st = con.createStatement();
		st.execute("create table " + c + " (id int auto_increment primary key" + cols + ")");
		try {
			// Removing " type" words and the leading comma turns a list like ",c0 a,c1 b" into
			// "c0,c1".
			PreparedStatement ps = con.prepareStatement("insert into " + c + " (" + cols.replaceAll(" \\w+", "").substring(1) + ") values (" + qs + ")");
			for (Object[] ex : new Object[][] { vs, nul }) {
				for (int i = 0; i < ts.length; i++) {
					// First pass writes the samples. Second pass writes nulls, except that
					// position 3 gets NaN and is still expected to read back as null.
					if (ex == vs) ts[i].getSQLConverter().set(ps, i + 1, vs[i]);
					// float, long and boolean nulls threw on set and came back as 0 or false
					else ts[i].getSQLConverter().set(ps, i + 1, i == 3 ? Double.NaN : null);
				}
				ps.executeUpdate();
			}
			ResultSet rs = st.executeQuery("select * from " + c + " order by id");
			for (Object[] ex : new Object[][] { vs, nul }) {
				rs.next();
				for (int i = 0; i < ts.length; i++) {
					SQLConverter sc = ts[i].getSQLConverter();
					// Column 1 is id, so converter i reads index i+2, and the same value again by
					// its name "c"+i.
					assertEquals(ex[i], sc.get(rs, i + 2), ts[i].name());
					assertEquals(ex[i], sc.get(rs, "c" + i), ts[i].name());
				}
			}
		} finally {
			// Dropped in finally so a failed assertion does not leave the table behind.
			st.execute("drop table " + c);
		}
	}
}
