/*
 * A single-pane host whose layout alone supplies the student list screen.
 */
package com.fendarex.education.workbook.demo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ListProfileActivity extends FragmentActivity
{

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.list_profile_fragment);
   }
}
