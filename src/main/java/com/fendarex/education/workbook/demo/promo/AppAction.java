package com.fendarex.education.workbook.demo.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Opens the store page of the app named inside the parentheses, e.g. APP(com.some.pkg), with the
 * web page as fallback when no store app is there.
 */
public class AppAction implements PromoAction
{
    String promoId;
    String actionStr;
    Context context;

    public AppAction( String promoId, String actionStr, Context context )
    {
        this.promoId = promoId;
        this.actionStr = actionStr;
        this.context = context;
    }

    @Override
    public void execute()
    {
        String appPackageName = actionStr.substring( actionStr.indexOf( "(" ) + 1, actionStr.length() - 1 );

        // Set Sequence Number To Zero
        SharedPreferences.Editor editor = context.getSharedPreferences( "TestVentureAppPreferences", Context.MODE_PRIVATE ).edit();
        editor.putInt( promoId, 0 );
        editor.commit();

        try
        {
            context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) ) );
        }
        catch( ActivityNotFoundException anfe )
        {
            context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + appPackageName ) ) );
        }
    }
}
