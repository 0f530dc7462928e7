/*
 * Passes only when none of the packages listed in the filter string is installed.
 */
package com.fendarex.education.workbook.demo.promo;

import com.fendarex.education.workbook.demo.util.TestVentureUtility;

public class AdvertisementFilter implements PromoFilter
{
    final String filterStr;

    public AdvertisementFilter( String filterStr )
    {
        this.filterStr = filterStr;
    }

    @Override
    public boolean validate()
    {
        boolean ret = true;
        // Takes the text after the first "(" up to the last character and splits on "|"; for
        // "X(p.one|p.two)" it checks "p.one" then "p.two", stopping at the first installed one.
        String[] advAppArr = filterStr.substring( filterStr.indexOf( "(" ) + 1, filterStr.length() - 1 ).split( "\\|" );

        for( int i = 0; i < advAppArr.length; i++ )
        {
            if( TestVentureUtility.isAppInstalled( advAppArr[i].trim() ) )
            {
                ret = false;
                break;
            }
        }

        return ret;
    }
}
