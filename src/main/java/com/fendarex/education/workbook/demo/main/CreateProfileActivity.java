package com.fendarex.education.workbook.demo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Single-pane host for the create-profile layout. The fragment is declared in the layout, so it
 * reads the "toast" extra from this activity's intent.
 */
public class CreateProfileActivity extends FragmentActivity
{

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.create_profile_fragment);
   }
}
