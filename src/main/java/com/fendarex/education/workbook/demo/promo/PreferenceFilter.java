/*
 * Passes when a stored preference equals a value in the filter string, read as boolean, int or
 * String with a given default for a missing key. Any other type name makes it return false.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceFilter implements PromoFilter
{
    final String filterStr;
    final Context context;

    public PreferenceFilter( String filterStr, Context context )
    {
        this.filterStr = filterStr;
        this.context = context;
    }

    @Override
    public boolean validate()
    {
        boolean ret = false;

        // For "P(seen=boolean(true|false))" this gives key "seen", type "boolean", expected "true"
        // and default "false". The text may hold only one "=" and both values inside the inner
        // parentheses.
        String[] keyVal = 	filterStr.substring( filterStr.indexOf( "(" ) + 1, filterStr.length() - 1 ).split( "=" );
        String key =  	keyVal[0].trim();
        String valType =  keyVal[1].trim().substring( 0, keyVal[1].trim().indexOf( "(" ) );
        String[] valArr = keyVal[1].substring( keyVal[1].indexOf( "(" ) + 1, keyVal[1].length() - 1 ).trim().split( "\\|" );
        String val = valArr[0].trim();
        String defVal = valArr[1].trim();

        SharedPreferences preferences = context.getSharedPreferences( "TestVentureAppPreferences", Context.MODE_PRIVATE );

        if( "boolean".equalsIgnoreCase( valType ) )
        {
            // parseBoolean yields false for anything but "true" in any case, so an unrecognised
            // expected value compares as false.
            if( preferences.getBoolean( key, Boolean.parseBoolean(defVal) ) == Boolean.parseBoolean( val ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        else if( "int".equalsIgnoreCase( valType ) )
        {
            // Both values must be valid integers; otherwise parseInt throws NumberFormatException
            // out of validate.
            if( preferences.getInt( key, Integer.parseInt( defVal ) ) == Integer.parseInt( val ) )
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        else if( "String".equalsIgnoreCase( valType ) )
        {
            // Compared case-sensitively.
            ret = preferences.getString( key, defVal ).equals( val );
        }

        return ret;
    }
}
