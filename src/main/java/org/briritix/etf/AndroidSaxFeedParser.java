/*
 * Parses an XML quick-look response for one item into a retGood that holds sell and buy order
 * lists, then sorts them so sell orders run from cheapest up and buy orders from dearest down. The
 * constructor passes BaseFeedParser a query URL built from the hour window and the type id, and
 * getInputStream supplies the bytes that parse reads. parse registers android.sax listeners on the
 * order elements under sell_orders and buy_orders. Child text listeners fill one shared GoodDet
 * scratch object, and each order's end listener copies it into a fresh GoodDet in the matching
 * list.
 */
package org.briritix.etf;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AndroidSaxFeedParser extends BaseFeedParser {

	/**
	 * Starts at 24, but the constructor always overwrites it with the hour value it is given.
	 */
	public int hours=24;
	public int good;
	
    public AndroidSaxFeedParser(int hour,int good) {
        // Both numbers go into the query string as decimal text: hour 24 and good 34 give
        // sethours=24 and typeid=34.
        super("http://api.eve-central.com/api/quicklook?sethours="+String.valueOf(hour)+"&typeid="+String.valueOf(good));
        hours=hour;
        this.good=good;
    }

    /**
     * Orders by price from highest to lowest because the arguments are compared in swapped order;
     * parse uses it for buy orders.
     */
    public class CustomComparator2 implements Comparator<GoodDet> {
        @Override
        public int compare(GoodDet o1, GoodDet o2) {
            return Float.compare(o2.price, o1.price);
        }
    }
    
    /**
     * Orders by price from lowest to highest; parse uses it for sell orders.
     */
    public class CustomComparator1 implements Comparator<GoodDet> {
        @Override
        public int compare(GoodDet o1, GoodDet o2) {
            return Float.compare(o1.price, o2.price);
        }
    }
    
    public retGood parse() {
        retGood ret=new retGood();
        ret.sellord=new ArrayList<GoodDet>();
        ret.buyord=new ArrayList<GoodDet>();
        // Scratch record written by every child text listener of both order kinds; it is final so
        // the anonymous listeners can capture it. Its fields are not reset between orders, so a
        // child missing from one order keeps the previous order's value.
        final GoodDet currentMessage = new GoodDet();
        RootElement root = new RootElement("evec_api");
        Element channel = root.getChild("quicklook");
        Element item = channel.getChild("sell_orders").getChild("order");
        // Fires after all children of a sell order have been read, so currentMessage holds that
        // order's values; a copy is needed because currentMessage is reused for the next order.
        item.setEndElementListener(new EndElementListener(){
            public void end() {
                GoodDet cM=new GoodDet();
				cM.price=currentMessage.price;
				cM.region=currentMessage.region;
				cM.secure=currentMessage.secure;
				cM.station=currentMessage.station;
				cM.volume=currentMessage.volume;
                cM.date=currentMessage.date;
				ret.sellord.add(cM);
            }
        });
        item.getChild("region").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                // Stored minus 10000000, so a body of 10000002 gives 2; a non-numeric body throws
                // NumberFormatException, which ends the parse.
                currentMessage.region=Integer.valueOf(body)-10000000;
            }
        });
        item.getChild("station_name").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.station=body;
            }
        });
        item.getChild("security").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.secure=body;
            }
        });
        item.getChild("price").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.price=Float.valueOf(body);
            }
        });
        item.getChild("vol_remain").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.volume=Long.valueOf(body);
            }
        });
        item.getChild("reported_time").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.date=body;
            }
        });
        // Same wiring for buy orders; the two paths differ only in which list the end listener
        // appends to.
        item = channel.getChild("buy_orders").getChild("order");
        item.setEndElementListener(new EndElementListener(){
            public void end() {
                GoodDet cM=new GoodDet();
				cM.price=currentMessage.price;
				cM.region=currentMessage.region;
				cM.secure=currentMessage.secure;
				cM.station=currentMessage.station;
				cM.volume=currentMessage.volume;
                cM.date=currentMessage.date;
				ret.buyord.add(cM);
            }
        });
        item.getChild("region").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
               currentMessage.region=Integer.valueOf(body)-10000000;
            }
        });
        item.getChild("station_name").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.station=body;
            }
        });
        item.getChild("security").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.secure=body;
            }
        });
        item.getChild("price").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.price=Float.valueOf(body);
            }
        });
        item.getChild("vol_remain").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentMessage.volume=Long.valueOf(body);
            }
        });
        item.getChild("reported_time").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                  currentMessage.date=body;
            }
        });
        // try-with-resources closes the stream whether parsing succeeds or throws.
        try (InputStream in = this.getInputStream()) {
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
            // Sorting runs only after the whole document is parsed, so both lists are complete
            // before they are ordered.
            Collections.sort(ret.buyord,new CustomComparator2());
            Collections.sort(ret.sellord,new CustomComparator1());
            
            return ret;
        } catch (Exception e) {
            // Any exception from opening the stream, parsing or sorting reaches the caller
            // unchecked, so callers get either a fully sorted result or an exception.
            throw new RuntimeException(e);
        }
    }
}
