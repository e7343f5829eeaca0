/*
 * Adapts a list of Trade objects into rows built from R.layout.rowlayout. A new row is inflated
 * only when the list has no view to recycle, and its TextViews are looked up once and cached in a
 * ViewHolder stored as the row's tag. Each getView call fills the labels with localized prefixes
 * taken from the static EVEcentralActivity.res, plus numbers formatted for the default locale.
 * Weight labels are shown only for trades with a positive Weight.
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

public class MyArrayAdapter extends ArrayAdapter<Trade> {
	private final Activity context;
	/**
	 * The same List that is passed to the superclass, so getView indexes the list the adapter
	 * counts.
	 */
	private List<Trade> Items = null;
 
	/**
	 * Caches a row's TextViews so recycled rows skip findViewById on every bind.
	 */
	static class ViewHolder {
		public TextView textView0;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
		public TextView textView5;
		public TextView textView6;
		public TextView textView7;
		public TextView textView9;
		public TextView textView11;
		public TextView textView10;
	}
 
	public MyArrayAdapter(Activity context, List<Trade> names) {
	super(context,R.layout.rowlayout, names);
	this.context = context;
		this.Items = names;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only freshly inflated rows get a holder, so the getTag cast below relies on every row
		// passing through this branch once.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout, null, true);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textView0 = (TextView) rowView.findViewById(R.id.label0);
			viewHolder.textView1 = (TextView) rowView.findViewById(R.id.label1);
			viewHolder.textView2 = (TextView) rowView.findViewById(R.id.label2);
			viewHolder.textView3 = (TextView) rowView.findViewById(R.id.label3);
			viewHolder.textView4 = (TextView) rowView.findViewById(R.id.label4);
			viewHolder.textView5 = (TextView) rowView.findViewById(R.id.label5);
			viewHolder.textView6 = (TextView) rowView.findViewById(R.id.label6);
			viewHolder.textView7 = (TextView) rowView.findViewById(R.id.label7);
			viewHolder.textView9 = (TextView) rowView.findViewById(R.id.label9);
			viewHolder.textView11 = (TextView) rowView.findViewById(R.id.label11);
			viewHolder.textView10 = (TextView) rowView.findViewById(R.id.label10);
			rowView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Shows at most three decimals and no trailing zeros, e.g. 1234.5678 becomes "1,234.568"
		// in a US locale.
		NumberFormat nf = NumberFormat.getInstance();
    	nf.setMinimumFractionDigits(0);
    	nf.setMaximumFractionDigits(3);
    	// A static field of EVEcentralActivity, so it must be assigned before any row is drawn.
    	Resources res = EVEcentralActivity.res;
		holder.textView0.setText(res.getText(R.string.mya1) + Items.get(position).From);
		holder.textView1.setText(res.getText(R.string.mya2) + Items.get(position).To);
		holder.textView2.setText(nf.format(Items.get(position).Count) + " x " + Items.get(position).Type);
		// Math.round turns the Double into a long, so profit is shown as a whole number, e.g.
		// 1234.6 becomes "1,235".
		holder.textView3.setText(nf.format(Math.round(Items.get(position).PerTripProf)) + ";    ");
		holder.textView7.setText(res.getText(R.string.mya3));
		holder.textView6.setText(res.getText(R.string.mya4));
		holder.textView4.setText(nf.format(Math.round(Items.get(position).PerJumpProf)));
		// Jumps is a byte, so Math.round yields an int, and String.valueOf prints it without
		// grouping.
		holder.textView5.setText("   " + String.valueOf(Math.round(Items.get(position).Jumps)) + " " + res.getText(R.string.mya5));
		// Total sell value is Count times Sell, e.g. 10 x 2.5 gives 25.
		holder.textView9.setText(nf.format(Items.get(position).Count*Items.get(position).Sell));
		// Both branches set visibility, because a recycled row may still show the weight labels
		// from an earlier trade.
		if (Items.get(position).Weight>0){
			holder.textView10.setVisibility(View.VISIBLE);
			holder.textView11.setVisibility(View.VISIBLE);
			holder.textView10.setText(res.getText(R.string.mya8));
			holder.textView11.setText(nf.format(Items.get(position).Weight*Items.get(position).Count));
		} else {
			holder.textView10.setVisibility(View.GONE);
			holder.textView11.setVisibility(View.GONE);
		}
		return rowView;
	}
}
