/*
 * Result of one parse: sell and buy order lists and a name.
 */
package org.briritix.etf;

import java.util.ArrayList;
import java.util.List;

public class retGood {
  public List<GoodDet> sellord = new ArrayList<GoodDet>();
  public List<GoodDet> buyord = new ArrayList<GoodDet>();    	
  public String name;

}
