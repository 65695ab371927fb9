/*
 * Runs a small bank transfer screen: a customer is looked up by DNI in a SQL Server view through
 * the jTDS driver, showing the account number, name and balance, and a transfer then moves the
 * typed amount from that account to a destination account. The save button opens one connection,
 * stores it in the shared con field and runs actualizar, sumar_monto and guardar_tranferencia in
 * one manual transaction before committing and clearing the form. Each transfer step reads its
 * amount and balance back from the on-screen text, so a lookup must fill saldo and idco before
 * saving.
 */
package app.ralnetra.equipo.AppBanco;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MainActivity extends AppCompatActivity {
    EditText dni,idcd,monto;
    TextView saldo,nom,idco;
    Button consultar,grabar;
    /**
     * Taken once when the activity object is built; java.sql.Date prints it as yyyy-mm-dd, and
     * every transfer saved by this instance uses that date.
     */
    String  fecha=new java.sql.Date(System.currentTimeMillis()).toString();
    /**
     * Set only by the save handler and read by the three transfer steps, so those steps must run
     * inside that handler's try block.
     */
    Connection con;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dni=(EditText)findViewById(R.id.txtdni);
        idcd=(EditText)findViewById(R.id.txtfc);
        monto=(EditText)findViewById(R.id.txtm);
        saldo=(TextView)findViewById(R.id.txtsaldo);
        nom=(TextView)findViewById(R.id.txtnombre);
        idco=(TextView)findViewById(R.id.txtidprestamo);
        consultar=(Button)findViewById(R.id.btnconsultar);
        grabar=(Button)findViewById(R.id.btngrabar);
        consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultar_cliente();
            }
        });
        grabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chained assignment both closes the connection when the block ends and
                // publishes it in con for the helpers; with auto-commit off, a step that throws
                // skips the commit.
                try(Connection c=con=conecta()){
                    con.setAutoCommit(false);
                    actualizar();
                    sumar_monto();
                    guardar_tranferencia();
                    con.commit();
                    Limpiar();
                }catch (SQLException ex){
                    Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                }catch (RuntimeException ex){
                    // the failed step has shown why
                }
            }
        });
    }
    public Connection conecta(){
        Connection ca = null;
        try{
            // allows the database connection to run on the main thread
             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            // A db.url system property, when set, replaces the built-in connection string; on any
            // failure a toast shows the message and null is returned.
            ca = DriverManager.getConnection(System.getProperty("db.url", "jdbc:jtds:sqlserver://db.example;databaseName=DB_BANCO;user=DB_BANCO_admin;password=YOUR_DB_PASSWORD;"));
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return ca;

    }
    public void consultar_cliente(){
        try(Connection cn=conecta()){
            PreparedStatement st=cn.prepareStatement("SELECT * FROM V_Banco WHERE dni=?");
            st.setString(1,dni.getText().toString());
            ResultSet rs =st.executeQuery();
            if(rs.next()){
               // Columns are read by position: 2 is the name, 3 the account number later debited,
               // 4 the balance the transfer checks against.
               idco.setText(rs.getString(3));
               nom.setText(rs.getString(2));
               saldo.setText(rs.getString(4));
            }else{
                Toast.makeText(getApplicationContext(),"El CLIENTE NO TIENE CUENTA",Toast.LENGTH_SHORT).show();
                dni.setText("");
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public void guardar_tranferencia(){
        try{
            String x=monto.getText().toString();
            Double sal=Double.parseDouble(saldo.getText().toString());
            Double cod=Double.parseDouble(x);
            // With a balance of 500, an amount of 200 passes and is recorded, while 600 fails here
            // as it did in both updates, so only the warning shows and the amount is cleared; the
            // handler still commits and clears the form.
            if(cod>=0&&cod<=sal){
                PreparedStatement ps = con.prepareStatement("INSERT INTO Operacion Values(?,?,?)");
                ps.setString(1,fecha.toString());


                ps.setString(2,monto.getText().toString());

                ps.setString(3,idcd.getText().toString());
                ps.executeUpdate();
                Toast.makeText(getApplicationContext()," TRANSFERIDO CORRECATMENTE", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(),"SALDO INSUFICIENTE", Toast.LENGTH_SHORT).show();
                monto.setText("");
            }

        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_SHORT).show();
            // Wrapping in RuntimeException lets the save handler's catch stop the remaining steps
            // before the commit.
            throw new RuntimeException(ex);
        }

    }
    public void actualizar(){
        try{
            String x=monto.getText().toString();
            Double sal= Double.parseDouble(saldo.getText().toString());
            Double cod=Double.parseDouble(x);
            // A negative amount or one above the shown balance skips the debit without any error.
            if(cod>=0&&cod<=sal){
                PreparedStatement ps = con.prepareStatement("UPDATE Cuenta set capital= capital - ? WHERE numcuenta=?");
                ps.setString(1,monto.getText().toString());
                ps.setString(2,idco.getText().toString());
                ps.executeUpdate();
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_SHORT).show();
            throw new RuntimeException(ex);
        }

    }
    public void sumar_monto(){
        try{
            String x=monto.getText().toString();
            Double sal=Double.parseDouble(saldo.getText().toString());
            Double cod=Double.parseDouble(x);
            if(cod>=0&&cod<=sal){
                PreparedStatement ps = con.prepareStatement("UPDATE CuentaBanco set capital=capital + ? WHERE numcuenta=?");
                ps.setString(1,monto.getText().toString());
                ps.setString(2,idcd.getText().toString());
                // Zero updated rows means no account matched idcd; throwing here aborts the
                // transfer before the earlier debit is committed.
                if(ps.executeUpdate()==0) throw new SQLException("CUENTA DESTINO NO EXISTE");
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
            throw new RuntimeException(ex);
        }

    }

    /**
     * Clears inputs and lookup results alike, so the next transfer needs a new lookup.
     */
    public void Limpiar(){
        dni.setText("");
        idco.setText("");
        nom.setText("");
        saldo.setText("");
        idcd.setText("");
        monto.setText("");
    }
}
