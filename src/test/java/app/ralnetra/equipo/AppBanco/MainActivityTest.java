/*
 * Robolectric tests drive MainActivity through its text fields and buttons against a named
 * in-memory H2 database in SQL Server mode. Before each test, setUp points the db.url property at
 * the same URL and seeds one client account with 500 and one bank account B1 with 100. The test's
 * own connection then checks the stored rows.
 */
package app.ralnetra.equipo.AppBanco;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Connection db;
    MainActivity app;

    @Before
    public void setUp() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive when connections close.
        String url = "jdbc:h2:mem:banco;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        System.setProperty("db.url", url);
        db = DriverManager.getConnection(url);
        // Dropping everything first keeps rows written by an earlier test out of the next one.
        db.createStatement().execute("DROP ALL OBJECTS; RUNSCRIPT FROM 'classpath:schema.sql'");
        insert("INSERT INTO Cuenta VALUES(?,?,?,?)", "C1", "12345678", "Ana Rios", "500");
        insert("INSERT INTO CuentaBanco VALUES(?,?)", "B1", "100");
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void insert(String sql, String... values) throws Exception {
        PreparedStatement ps = db.prepareStatement(sql);
        // JDBC parameters start at 1. Every value is bound as text, so conversion is left to the
        // column types.
        for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
        ps.executeUpdate();
    }

    String rows() throws Exception {
        // An empty table makes its subquery null, and CONCAT_WS skips nulls. A subquery fails on
        // more than one row.
        ResultSet rs = db.createStatement().executeQuery("SELECT CONCAT_WS(' ', (SELECT capital FROM Cuenta),"
                + " (SELECT capital FROM CuentaBanco), (SELECT CONCAT_WS(' ', fecha, monto, numcuenta) FROM Operacion))");
        rs.next();
        return rs.getString(1);
    }

    TextView view(int id) {
        return app.findViewById(id);
    }

    void consultar(String dni) {
        view(R.id.txtdni).setText(dni);
        view(R.id.btnconsultar).performClick();
    }

    void grabar(String monto) {
        consultar("12345678");
        view(R.id.txtfc).setText("B1");
        view(R.id.txtm).setText(monto);
        view(R.id.btngrabar).performClick();
    }

    @Test
    public void consultarMuestraElCliente() {
        consultar("12345678");
        assertEquals("Ana Rios C1 500.00", view(R.id.txtnombre).getText() + " "
                + view(R.id.txtidprestamo).getText() + " " + view(R.id.txtsaldo).getText());
        consultar("99999999");
        assertEquals("El CLIENTE NO TIENE CUENTA", ShadowToast.getTextOfLatestToast());
        assertEquals("", view(R.id.txtdni).getText().toString());
        // Nothing is asserted, so this passes only if the failed connection raises no exception
        // out of the click.
        System.setProperty("db.url", "jdbc:x");
        consultar("12345678");
    }

    @Test
    public void grabarTransfiereYLimpia() throws Exception {
        grabar("120");
        assertEquals(" TRANSFERIDO CORRECATMENTE", ShadowToast.getTextOfLatestToast());
        // 500 minus 120 gives 380, B1 gets 100 plus 120 = 220, and one operation row is stored.
        assertEquals("380.00 220.00 " + java.time.LocalDate.now() + " 120.00 B1", rows());
        assertEquals("", view(R.id.txtnombre).getText() + "" + view(R.id.txtsaldo).getText() + view(R.id.txtm).getText());
    }

    @Test
    public void grabarSinSaldoOSinMontoNoEscribe() throws Exception {
        grabar("500.01");
        assertEquals("SALDO INSUFICIENTE", ShadowToast.getTextOfLatestToast());
        grabar("");
        assertEquals("empty String", ShadowToast.getTextOfLatestToast());
        grabar("-50");
        // None of the three attempts changed a capital or added an operation row.
        assertEquals("500.00 100.00", rows());
        insert("DELETE FROM CuentaBanco");
        grabar("120");
        assertEquals("500.00", rows());
    }
}
