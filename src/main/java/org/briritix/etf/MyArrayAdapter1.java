/*
 * Adapts a list of GoodDet market orders into rows from R.layout.desclayout, recycling views
 * through a ViewHolder kept in each row's tag. A row shows the station, the region name, the
 * security text, volume times price in ISK and the report date. Label prefixes come from the
 * static EVEcentralActivity.res.
 */
package org.briritix.etf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

public class MyArrayAdapter1 extends ArrayAdapter<GoodDet> {
	/**
	 * The same list handed to the superclass, so the positions getView receives index into it
	 * directly.
	 */
	private List<GoodDet> pl = null;
	private Activity context;
	public MyArrayAdapter1(Activity context, List<GoodDet> gl) {
		super(context, R.layout.desclayout, gl);
		pl = gl;
		this.context = context;
	}

		
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only new rows inflate and get a holder; recycled rows reuse the holder from their tag.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.desclayout, null, true);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textView1 = (TextView) rowView.findViewById(R.id.lab1);
			viewHolder.textView2 = (TextView) rowView.findViewById(R.id.lab2);
			viewHolder.textView3 = (TextView) rowView.findViewById(R.id.lab3);
			viewHolder.textView4 = (TextView) rowView.findViewById(R.id.lab4);
			viewHolder.textView5 = (TextView) rowView.findViewById(R.id.lab5);
			rowView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Resources res = EVEcentralActivity.res;
		holder.textView1.setText(pl.get(position).station);
		NumberFormat nf = NumberFormat.getInstance();
	    nf.setMinimumFractionDigits(0);
	    nf.setMaximumFractionDigits(3);
	    holder.textView2.setText(res.getText(R.string.reg) + " " + pl.get(position).regionName);
		// secure holds the raw text the parser read, so it is appended unformatted.
		holder.textView3.setText(res.getText(R.string.sec) + pl.get(position).secure);
		// Volume 5 at price 1234.5 renders as "5 x 1,234.5 ISK" with at most three decimals.
		holder.textView4.setText(nf.format(pl.get(position).volume) + " x " + nf.format(pl.get(position).price) + " ISK");
		holder.textView5.setText(res.getText(R.string.mya6) + " " + pl.get(position).date);
		return rowView;
	}

	static class ViewHolder {
	    	public TextView textView1;
	    	public TextView textView2;
	    	public TextView textView3;
	    	public TextView textView4;
            public TextView textView5;
	}
}
