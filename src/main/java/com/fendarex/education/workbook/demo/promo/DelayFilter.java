/*
 * Decides whether a promo may show, using a count in the filter string: with suffix T the stored
 * launch count must exceed it, with suffix D the days since the stored previous open date must
 * exceed it. Any parse error or other suffix leaves the result false.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DelayFilter implements PromoFilter
{
    final String filterStr;
    final Context context;

    public DelayFilter( String filterStr, Context context )
    {
        this.filterStr = filterStr;
        this.context = context;
    }

    @Override
    public boolean validate()
    {
        boolean ret = false;

        try
        {
            String countSpec = filterStr.substring( filterStr.indexOf( "(" ) + 1, filterStr.length() - 1 );
            // For "X(5T)" the inner text is "5T" and the count is 5; the suffix letter is dropped
            // before parsing.
            int count = Integer.parseInt( countSpec.substring( 0, countSpec.length() - 1 ) );

            SharedPreferences preferences = context.getSharedPreferences( "TestVentureAppPreferences", Context.MODE_PRIVATE );

            SimpleDateFormat df = new SimpleDateFormat( "dd-MMM-yyyy", Locale.US );
            if ( countSpec.endsWith( "T" ) )
            {
                // Launch Count Check
                if( preferences.getInt( "app_open_count", 0 ) > count )
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }
            else if( countSpec.endsWith( "D" ) )
            {
                // Days Delay Check
                Date previousOpenDate = df.parse( preferences.getString( "app_previous_open_date", "01-Jan-2000" ) );
                Date today = new Date();

                // DAYS.convert truncates, so 47 hours counts as 1 day; a missing date falls back
                // to the year 2000, giving a large gap that passes.
                long diff = TimeUnit.DAYS.convert( today.getTime() - previousOpenDate.getTime(), TimeUnit.MILLISECONDS );

                if( diff > count )
                {
                    ret = true;
                }
            }
        }
        catch( NumberFormatException | ParseException e )
        {
            // MIGNORE
        }

        // Stays false unless one of the two checks above set it.
        return ret;
    }
}
