/*
 * Builds the PromoAction named by the leading keyword of an action string, after trimming. APP,
 * FACEBOOK, LATER and NEVER are recognised; LATER and NEVER both produce a ScheduleAction, which
 * receives the full trimmed string.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;

public class PromoActionFactory
{
    public static PromoAction getPromoAction( String promoId, String actionStr, Context context )
    {
        PromoAction promoAction = null;

        if( actionStr != null )
        {
            String s = actionStr.trim();
            // Prefix tests are case-sensitive, so "app(...)" matches nothing.
            if( s.startsWith( "APP" ) )
            {
                promoAction = new AppAction( promoId, s, context );
            }
            else if( s.startsWith( "FACEBOOK" ) )
            {
                promoAction = new FacebookAction( promoId, s, context );
            }
            else if( s.startsWith( "LATER" ) )
            {
                promoAction = new ScheduleAction( promoId, s, context );
            }
            else if( s.startsWith( "NEVER" ) )
            {
                promoAction = new ScheduleAction( promoId, s, context );
            }
        }

        // Null for a null string or an unknown keyword, so callers must check before calling
        // execute.
        return promoAction;
    }
}
