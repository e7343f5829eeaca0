/*
 * Holds one market entry: station, price, region, volume, date and security text.
 */
package org.briritix.etf;

public class GoodDet {
	public String station;
	public float price;
	public int region;
	public long volume;
	public String date;
	public String secure;
	public String regionName;
}
