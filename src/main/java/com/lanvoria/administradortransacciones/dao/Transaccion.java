/*
 * Unit-of-work contract: call iniciar first, then end with either finalizar or rollback.
 */
package com.lanvoria.administradortransacciones.dao;

public interface Transaccion {
    public void iniciar() throws Exception;
    public void finalizar() throws Exception;
    public void rollback() throws Exception;
}
