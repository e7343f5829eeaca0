/*
 * Fetches a trade-finder results page, turns it into a tag tree and extracts its trades. The
 * constructor does the network fetch and the cleaning, and getTrades then reads the tree.
 * getTrades takes the table whose width is "90%" and reads each trade from a group of five rows.
 * In each cell it removes the bold label and parses the remaining text by fixed character offsets.
 * A trade's Weight comes from EVEcentralActivity's itn and itw tables, so it is 0 when those
 * tables do not yet hold its type.
 */
package org.briritix.etf;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class HtmlHelper {
	
	TagNode rootNode;

	/**
	 * Fetches the page during construction; an IOException reaches the caller, and ParseSite
	 * catches it.
	 */
	public  HtmlHelper(URL htmlPage) throws IOException{
		//Use an HtmlCleaner to create a DOM like object, rootNode from a URL
		HtmlCleaner cleaner = new HtmlCleaner();
		rootNode = cleaner.clean( htmlPage );
	}

	List<Trade> getTrades(){
		List<Trade> trades = new ArrayList<Trade>();
		//Find all table elements; the trades are in the one with width 90%
		TagNode[] tables = rootNode.getElementsByName( "table", true );
        for ( int i = 0; tables != null && i < tables.length; i++ ) {
            String width = tables[i].getAttributeByName("width");
            if (width != null && width.equals("90%")) {
            	// Only the first direct tbody of the table is read.
            	TagNode TR[] = tables[i].getElementsByName("tbody", false)[0].getElementsByName("tr", false);
                // Every trade takes five table rows
                for ( int j = 0; TR != null && j < TR.length/5; j++ ) {
                	Trade nt = new Trade();
                	TagNode[] TD = TR[j*5].getElementsByName("td", false);
                	// Removing the bold label leaves only the value text in the cell.
                	TD[0].getElementsByName("b", false)[0].removeFromTree();
                    nt.From = TD[0].getText().toString();
                    TD[1].getElementsByName("b", false)[0].removeFromTree();
                    nt.To = TD[1].getText().toString();
                    TD[2].getElementsByName("b", false)[0].removeFromTree();
                    // The first character is dropped before the number is parsed.
                    nt.Jumps = (byte) Integer.parseInt(TD[2].getText().toString().substring(1));
                    TD = TR[j*5+1].getElementsByName("td", false);
                    nt.Url = TD[0].findElementByName("a", false).getAttributeByName("href");
                    nt.Type = TD[0].getElementsByName("a", false)[0].getText().toString();
                    TD[1].getElementsByName("b", false)[0].removeFromTree();
                    String cell = TD[1].getText().toString();
                    // One leading and four trailing characters are cut and commas are removed; for
                    // example, "x1,234.50yyyy" gives 1234.50.
                    nt.Sell = Double.parseDouble(cell.substring(1,cell.length()-4).replace(",", ""));
                    TD[2].getElementsByName("b", false)[0].removeFromTree();
                    cell = TD[2].getText().toString();
                    nt.Buy = Double.parseDouble(cell.substring(1,cell.length()-4).replace(",", ""));
                    TD = TR[j*5+2].getElementsByName("td", false);
                    TD[0].getElementsByName("b", false)[0].removeFromTree();
                    cell = TD[0].getText().toString();
                    nt.PerUnitProf = Double.parseDouble(cell.substring(1,cell.length()-4).replace(",", ""));                              
                    TD[1].getElementsByName("b", false)[0].removeFromTree();
                    cell = TD[1].getText().toString(); 
                    // The sell count lies between '(' and the character before the first '-', and
                    // the buy count runs from two characters after ';' up to ')'. For example,
                    // "(1,200 - a; 800)" gives CountS 1200, CountB 800 and Count 800.
                    nt.CountS = Integer.parseInt(cell.substring(cell.indexOf('(')+1,cell.indexOf('-')-1).replace(",", ""));
                    nt.CountB = Integer.parseInt(cell.substring(cell.indexOf(';')+2,cell.indexOf(')')).replace(",", ""));
                    nt.Count = Math.min(nt.CountB, nt.CountS);
                    // The type is the text after the first '=' in the link; for example, "x?a=34"
                    // gives 34.
                    nt.type = Integer.valueOf(nt.Url.substring(nt.Url.indexOf('=')+1, nt.Url.length()));
                    TD = TR[j*5+3].getElementsByName("td", false);
                    TD[0].getElementsByName("b", false)[0].removeFromTree();
                    cell = TD[0].getText().toString();
                    // This cell drops two leading and five trailing characters; the next one drops
                    // two leading and four trailing.
                    nt.PotProf = Double.parseDouble(cell.substring(2,cell.length()-5).replace(",", ""));
                    TD[1].getElementsByName("b", false)[0].removeFromTree();
                    cell = TD[1].getText().toString();
                    nt.PerTripProf = Double.parseDouble(cell.substring(2,cell.length()-4).replace(",", ""));
                    TD[2].getElementsByName("b", false)[0].removeFromTree();
                    nt.PerJumpProf = Double.parseDouble(TD[2].getText().toString().substring(2).replace(",", ""));
                    // A type missing from itn gets Weight 0, and then postProcess applies no cargo
                    // cut to that trade.
                    int typeIndex = EVEcentralActivity.itn.indexOf(nt.type);
                    if (typeIndex>=0 && typeIndex < EVEcentralActivity.itw.size())
                    	nt.Weight = EVEcentralActivity.itw.get(typeIndex);
                    else nt.Weight = 0.0F;
                    trades.add(nt);
                }
            }
        }
		return trades;
	}
 
}
