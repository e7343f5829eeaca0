/*
 * Fetches a market XML feed for one item type and streams it through an XmlPullParser into a
 * retGood holding sell and buy lists of GoodDet. The fase variable records which known tag opened
 * last, so the next text event is written into the matching field of the current record cM. The
 * end of a reported_time element closes the record, filters it by security and starts a new one.
 * After parsing, buy orders are sorted by falling price and sell orders by rising price.
 */
package org.briritix.etf;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParser {

  /**
   * Builds the query from the hour window and the type id, then delegates to the URL overload.
   */
  public retGood doit(int hour, int good) throws MalformedURLException, XmlPullParserException, IOException {
    return doit(new URL("http://api.eve-central.com/api/quicklook?sethours=" + String.valueOf(hour) + "&typeid=" + String.valueOf(good)));
  }

  public retGood doit(URL url) throws XmlPullParserException, IOException {
	// Starts true and turns false at the buy_orders tag, never back, so orders read before that
	// tag count as sell and all later ones as buy.
	Boolean sell;  
	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	Log.v("ffff","RRRR");
    factory.setNamespaceAware(true);
    Integer fase=-1;
    sell = true;
    XmlPullParser myxml = factory.newPullParser();
    InputStream raw = url.openConnection().getInputStream();
    myxml.setInput(raw, "UTF-8");
    int eventType = myxml.getEventType();
    retGood ret = new retGood();
    ret.sellord = new ArrayList<GoodDet>();
    ret.buyord = new ArrayList<GoodDet>();
    // Holds the order being read; it is replaced after each closing reported_time so records never
    // share an object.
    GoodDet cM = new GoodDet();
    try {
    while (eventType!=XmlPullParser.END_DOCUMENT) {
      if(eventType == XmlPullParser.START_DOCUMENT) {
        fase=-1;
      } else if(eventType == XmlPullParser.START_TAG) {
        if (myxml.getName().equals("buy_orders")) {
			   sell = false;
		} else if (myxml.getName().equals("region")) {
		   fase=0;
		} else if (myxml.getName().equals("station_name")){
		  fase=1;
		} else if (myxml.getName().equals("security")){
		  fase=2;
		} else if (myxml.getName().equals("price")){
		  fase=3;
		} else if (myxml.getName().equals("vol_remain")){
		  fase=4;
		} else if (myxml.getName().equals("reported_time")){
		  fase=5;
		} else {
		  // Any other start tag clears fase, so text inside unknown elements is ignored.
		  fase=-1;
	   }
	    } else if(eventType == XmlPullParser.END_TAG) {
	      // Every field of cM must be set before this tag ends; parseDouble on a null secure
	      // throws.
	      if (myxml.getName().equals("reported_time")) {
          	if (sell) {
          		boolean b = true;
          		// Negative security is always dropped; when EVEcentralActivity.secure is false,
          		// anything below 0.5 is dropped too, so 0.4 is kept only when secure is true.
          		if (Double.parseDouble(cM.secure)<0) b=false;
          		else if (!EVEcentralActivity.secure) {
          			if (Double.parseDouble(cM.secure)<0.5) b=false;
          		}
  	          if (b) ret.sellord.add(cM);
          	} else {
          		boolean b = true;
          		if (Double.parseDouble(cM.secure)<0) b=false;
          		else if (!EVEcentralActivity.secure) {
          			if (Double.parseDouble(cM.secure)<0.5) b=false;
          		}
          	  if (b) ret.buyord.add(cM);
          	}
    			cM = new GoodDet();
    		}
	    } else if(eventType == XmlPullParser.TEXT) {
	    	 // only the first text after a known tag is read; later whitespace is skipped
	    	 switch(fase){
	    	 case 0:
	    	    // The region id is offset by 10000000, e.g. 10000002 becomes 2.
	    	    cM.region = (int) (Double.valueOf(myxml.getText()) - 10000000);
	    	    fase=-1;
	    	    break;
	    	 case 1:
	    	    cM.station = myxml.getText();
	    	    fase=-1;
	    	    break;
	    	 case 2:
	    	    cM.secure = myxml.getText();
	    	    fase=-1;
	    	    break;
	    	 case 3:
	    	    // Malformed numbers throw NumberFormatException out of the method; the finally
	    	    // block still closes the stream.
	    	    cM.price = Float.valueOf(myxml.getText());
	    	    fase=-1;
	    	    break;
	    	 case 4:
	    	    cM.volume = Long.valueOf(myxml.getText());
	    	    fase=-1;
	    	    break;
	    	 case 5:
	    	    cM.date = myxml.getText(); 
	    	    fase=-1;
	    	    break;
	    	 }	   
	    	 
	    }
       	eventType = myxml.next();
     }
    } finally {
      raw.close();
    }
 
    Log.v("ffff11","RRRR11");
    // Bubble sort with n passes over adjacent pairs puts the highest buy price first, e.g. 5, 9, 7
    // becomes 9, 7, 5.
    for(int i=0;i<ret.buyord.size();i++){
       for (int j=0;j<ret.buyord.size()-1;j++){	 
    	 if (ret.buyord.get(j).price<ret.buyord.get(j+1).price){    		 
    		 GoodDet gd = ret.buyord.get(j);
    		 ret.buyord.set(j, ret.buyord.get(j+1));
    		 ret.buyord.set(j+1, gd);
    	 }
       }
     }
    // The same pass with the comparison reversed puts the cheapest sell order first.
    for(int i=0;i<ret.sellord.size();i++){
        for (int j=0;j<ret.sellord.size()-1;j++){	 
     	 if (ret.sellord.get(j).price>ret.sellord.get(j+1).price){    		 
     		 GoodDet gd = ret.sellord.get(j);
     		 ret.sellord.set(j, ret.sellord.get(j+1));
     		 ret.sellord.set(j+1, gd);
     	 }
        }
      }

    Log.v("ffff222","RRRR222");
    return ret;
  }
}
