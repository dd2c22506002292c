/*
 * Tests CreateTables against a live database. Before the tests, it creates a schema whose name
 * carries the current time in milliseconds, then runs main with a URL that makes that schema
 * current. Afterwards it drops the schema with CASCADE, removing all its tables. The tests share
 * one static connection opened on the base URL, so they write each table name with the schema in
 * front.
 */
package obvelor;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CreateTablesTest {

   static String url = System.getenv().getOrDefault("TEST_DATABASE_URL", "jdbc:postgresql://localhost:5432/test?user=postgres");
   static String schema = "dbtables_test_" + System.currentTimeMillis();
   /**
    * Joins with & when the URL already has a query string, else with ?; for the default URL this
    * yields ...?user=postgres&currentSchema=dbtables_test_<millis>.
    */
   static String schemaUrl = url + (url.contains("?") ? "&" : "?") + "currentSchema=" + schema;
   static Connection con;

   @BeforeClass
   static public void createSchema() throws SQLException {
      con = DriverManager.getConnection(url);
      con.createStatement().execute("CREATE SCHEMA " + schema);
      CreateTables.main(new String[] { schemaUrl });
   }

   @AfterClass
   static public void dropSchema() throws SQLException {
      con.createStatement().execute("DROP SCHEMA " + schema + " CASCADE");
      con.close();
   }

   @Test
   public void mainCreatesAllTablesWithTheirColumns() throws SQLException {
      PreparedStatement ps = con.prepareStatement("SELECT count(DISTINCT table_name), count(*) FROM information_schema.columns WHERE table_schema = ?");
      ps.setString(1, schema);
      ResultSet rs = ps.executeQuery();
      rs.next();
      assertEquals(13, rs.getInt(1));
      assertEquals(166, rs.getInt(2));
      // A second run against the populated schema must fail with an already-exists error.
      SQLException again = assertThrows(SQLException.class, () -> CreateTables.main(new String[] { schemaUrl }));
      assertTrue(again.getMessage(), again.getMessage().contains("already exists"));
   }

   @Test
   public void tablesRefuseDuplicateIdsAndMissingRequiredValues() throws SQLException {
      PreparedStatement user = con.prepareStatement("INSERT INTO " + schema + ".tusertbl (usrid) VALUES (?)");
      user.setInt(1, 1);
      user.executeUpdate();
      // Running the same insert again repeats usrid 1; SQLState 23505 is a unique violation.
      SQLException duplicate = assertThrows(SQLException.class, user::executeUpdate);
      assertEquals("23505", duplicate.getSQLState());
      PreparedStatement inst = con.prepareStatement("INSERT INTO " + schema + ".pinsttbl (instid, type) VALUES (?, ?)");
      inst.setInt(1, 1);
      inst.setInt(2, 1);
      SQLException missing = assertThrows(SQLException.class, inst::executeUpdate);
      // SQLState 23502 is a not-null violation, raised because a required column was left out of
      // the insert.
      assertEquals("23502", missing.getSQLState());
   }
}
