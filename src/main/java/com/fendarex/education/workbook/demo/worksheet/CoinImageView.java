/*
 * An ImageView that remembers the last resource id passed to setImageResource and carries a
 * caller-set integer position; both start at 0.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.content.Context;
import android.widget.ImageView;

class CoinImageView extends ImageView
{
	private int resId = 0;
	private int position = 0;
	
	public CoinImageView(Context context) 
	{
		super(context);
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		this.resId = resId;
	}
	
	public int getResourceId()
	{
		return resId;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}
}
