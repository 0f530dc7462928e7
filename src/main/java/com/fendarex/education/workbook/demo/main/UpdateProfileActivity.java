package com.fendarex.education.workbook.demo.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Single-pane host for UpdateProfileFragment. The fragment reads its arguments unchecked, so it is
 * added here with the intent's extras (student_id, student_name, country, state, grade).
 */
public class UpdateProfileActivity extends FragmentActivity
{

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.update_profile_fragment);

      // A recreated activity gets its fragment back from the saved state.
      if (savedInstanceState == null)
      {
         UpdateProfileFragment fragment = new UpdateProfileFragment();
         fragment.setArguments(getIntent().getExtras());
         getSupportFragmentManager().beginTransaction().add(R.id.update_profile_fragment, fragment).commit();
      }
   }
}
