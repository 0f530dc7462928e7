/*
 * Supplies drawables for image tags in HTML text: the tag's source is treated as a field name in
 * the app's R.drawable class, looked up by reflection. A lookup failure is logged and null is
 * returned.
 */
package com.fendarex.education.workbook.demo.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

public class ImageGetter implements Html.ImageGetter 
{
	Context context = null;
	
	public ImageGetter(Context context)
	{
		this.context = context;
	}
	
	
	@Override
    public Drawable getDrawable(String source) 
    {
        Drawable d = null;

        try 
        {
        	Class<?> c = Class.forName( "com.fendarex.education.workbook.demo.main.R$drawable" );
            // The field is static, so the object passed to getInt is ignored; a source that names
            // no field throws NoSuchFieldException.
            int id = c.getField(source).getInt(c);
            d = context.getResources().getDrawable(id);
            // Bounds are set to the image's natural size so the HTML text has a size to lay it out
            // with.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        } 
        catch (ClassNotFoundException cnfe) 
        {
        	Log.e("Workbook", "Unable to instantiate resource class while loading image",cnfe);
        }
        catch (NoSuchFieldException nsfe) 
        {
        	Log.e("Workbook", "Unable to find image file",nsfe);
        }
        catch (IllegalAccessException iae) 
        {
        	Log.e("Workbook", "Unable to find image resource id",iae);
        }
        
        return d;
    }
}
