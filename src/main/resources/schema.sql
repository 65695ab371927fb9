CREATE TABLE Cuenta (numcuenta VARCHAR(20) PRIMARY KEY, dni VARCHAR(8), nombre VARCHAR(60), capital DECIMAL(12,2));
CREATE TABLE CuentaBanco (numcuenta VARCHAR(20) PRIMARY KEY, capital DECIMAL(12,2));
CREATE TABLE Operacion (fecha DATE, monto DECIMAL(12,2), numcuenta VARCHAR(20));
CREATE VIEW V_Banco AS SELECT dni, nombre, numcuenta, capital FROM Cuenta;
