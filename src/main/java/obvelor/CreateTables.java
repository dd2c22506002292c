/*
 * Runs each SQL string in DBTables.AcademicSchema, in array order, against the database named by
 * the one JDBC URL argument, then prints how many statements ran.
 */
package obvelor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class CreateTables {

   static public void main(String[] args) throws SQLException {
      if (args.length < 1) {
         System.err.println("usage: CreateTables JDBC_URL");
         System.exit(1);
      }
      try (Connection con = DriverManager.getConnection(args[0]); Statement st = con.createStatement()) {
         // A failing statement ends the loop and main throws, so the count is never printed.
         for (String sql : DBTables.AcademicSchema) {
            st.executeUpdate(sql);
         }
      }
      System.out.println("Created " + DBTables.AcademicSchema.length + " tables");
   }
}
