package com.fendarex.education.workbook.demo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Single-pane host for HistoricalAnalysisMenuFragment (the history menu). The fragment reads
 * student_id and activityFlag from its arguments, so the intent's extras are handed on as those
 * arguments.
 */
public class HistoricalAnalysisMenuActivity extends FragmentActivity
{

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // A recreated activity gets its fragment back from the fragment manager.
      if (savedInstanceState == null)
      {
         HistoricalAnalysisMenuFragment fragment = new HistoricalAnalysisMenuFragment();
         fragment.setArguments(getIntent().getExtras());
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      }
   }
}
