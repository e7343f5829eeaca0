/*
 * Holds a list of Trade rows, initially empty, with a url and fromSys and toSys ids.
 */
package org.briritix.etf;

import java.util.ArrayList;
import java.util.List;

public class SybSys {
	public List<Trade> spisok=new ArrayList<Trade>();
	public String url;
	public Integer fromSys;
	public Integer toSys;

}
