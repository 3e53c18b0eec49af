/*
 * Extends the game list contract with a per-item price and a currency.
 */
package com.ralverio.pssuite.data;

public abstract class PSNDataSource extends GameDataSource {

    public abstract float getPrice(int position);

    public abstract String getCurrency();
}
