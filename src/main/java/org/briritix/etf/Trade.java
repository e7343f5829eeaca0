/*
 * A mutable record for one trade; MyArrayAdapter reads its route, type, count, profits, jumps,
 * sell price and weight to fill a row.
 */
package org.briritix.etf;

public class Trade {
	public String From;
	public String To;
	public String Type;
	public String Url;
	public Float Weight;
	public Integer Count;
	public byte Jumps;
	public Double PerTripProf;
	public Double PerUnitProf;
	public Double PotProf;
	public Double PerJumpProf;
	public Double Sell;
	public Double Buy;
	public Integer type;
	public Integer CountS;
	public Integer CountB;
}
