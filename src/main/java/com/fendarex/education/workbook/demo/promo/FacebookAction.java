/*
 * Opens the social page named inside the action string's parentheses, using the installed app when
 * it is enabled and the web URL otherwise. Before that it stores 0 under the promo id in the app's
 * preferences.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class FacebookAction implements PromoAction
{
    String promoId;
    String actionStr;
    Context context;

    public FacebookAction( String promoId, String actionStr, Context context )
    {
        this.promoId = promoId;
        this.actionStr = actionStr;
        this.context = context;
    }

    @Override
    public void execute()
    {
        // For "FACEBOOK(somepage)" the page is "somepage", the text between the first "(" and the
        // last character.
        String page = actionStr.substring( actionStr.indexOf( "(" ) + 1, actionStr.length() - 1 );

        String url = "http://www.facebook.com/" + page;
        Uri uri = Uri.parse( url );
        try
        {
            // Set Sequence Number To Zero
            SharedPreferences.Editor editor = context.getSharedPreferences( "TestVentureAppPreferences", Context.MODE_PRIVATE ).edit();
            editor.putInt( promoId, 0 );
            // commit writes synchronously, so the reset is stored before the page opens.
            editor.commit();

            // Throws NameNotFoundException when the app is not installed; the catch then leaves
            // uri as the plain web URL. The preference reset above already ran in either case.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo( "com.facebook.katana", 0 );

            if( applicationInfo.enabled )
            {
                uri = Uri.parse( "fb://facewebmodal/f?href=" + url );
            }
        }
        catch( PackageManager.NameNotFoundException e )
        {
            // MIGNORE
        }

        context.startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
    }
}
