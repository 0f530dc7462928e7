/*
 * Lists every stored student and lets the user select, update or delete one, or use the create and
 * cancel buttons. It works both when declared in a layout inside its own activity and when added
 * into the launchpad_fragment container, and checks isInLayout to choose between starting
 * activities and replacing that container. Rows are loaded on each view creation into a parallel
 * list whose indexes match the adapter's rows. Selection and deletion change the shared app
 * preferences. Deleting the selected student raises a flag in the application context that the
 * cancel button reads.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListProfileFragment extends ListFragment
{
   /**
    * Kept in the same order as the adapter rows built in showList, so a clicked position indexes
    * the matching Student.
    */
   private ArrayList<Student> studentList = null;

   @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
   {
      // Loaded each time the view is created, so a newly created fragment shows the current rows.
      studentList = showList();
      return inflater.inflate(R.layout.student_list, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      // Declared in a layout (single pane), the fragment has no arguments: the toast is an extra.
      Bundle args = isInLayout() ? getActivity().getIntent().getExtras() : getArguments();
      if (args != null)
      {
         String toastText = args.getString("toast");
         if (toastText != null)
         {
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
         }
      }

      // The buttons are looked up through the activity, so they must be in its view hierarchy when
      // this runs.
      getActivity().findViewById(R.id.button_list_profile_create).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Inside its own activity, create opens CreateProfileActivity; inside the container,
            // this fragment is replaced by the create form.
            if (isInLayout())
            {
               Intent intent = new Intent(getActivity(), CreateProfileActivity.class);
               startActivity(intent);
            }
            else
            {
               FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
               CreateProfileFragment fragment = new CreateProfileFragment();
               FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
               fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
               fragmentTransaction.commit();
            }
         }
      });

      getActivity().findViewById(R.id.button_list_profile_cancel).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // When the selected student was deleted, a new launchpad is started so it reads the
            // name again. The flag is then cleared so this happens only once.
            if (((TestVentureAppContext) getActivity().getApplication()).isSelectedIdDeleted())
            {
               Intent intent = new Intent(getActivity(), LaunchpadActivity.class);
               startActivity(intent);
               ((TestVentureAppContext) getActivity().getApplication()).setSelectedIdDeleted(false);
            }

            // Cancel finishes the hosting activity when the fragment is declared in a layout; in
            // the container it only hides this fragment.
            if (isInLayout())
            {
               getActivity().finish();
            }
            else
            {
               FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
               FragmentTransaction ft = fragmentManager.beginTransaction();
               ft.hide(ListProfileFragment.this);
               ft.commit();
            }
         }
      });
   }

   /**
    * Shows a three-item action menu; item indexes 0, 1 and 2 map to select, update and delete for
    * the row at position.
    */
   @Override
   public void onListItemClick(ListView l, View v, final int position, long id)
   {
      final CharSequence[] items = {getActivity().getResources().getString(R.string.menu_select_student), getActivity().getResources().getString(R.string.menu_update_student), getActivity().getResources().getString(R.string.menu_delete_student)};
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(getActivity().getResources().getString(R.string.menu_choose_action));
      builder.setItems(items, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int item)
         {
            switch (item)
            {
               case 0:
                  onClickSelect(studentList.get(position));
                  break;
               case 1:
                  onClickUpdate(studentList.get(position));
                  break;
               case 2:
                  onClickDelete(studentList.get(position));
                  break;
               default:
                  break;
            }
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
   }

   /**
    * Reads all students and fills the returned list and the adapter's row maps in one loop so
    * their indexes match, then installs the adapter. On a database error the rows may be empty or
    * partial, but the two lists stay aligned.
    */
   private ArrayList<Student> showList()
   {
      ArrayList<Student> studentList = new ArrayList<Student>();
      StudentDAO studentDAO = new StudentDAO(getActivity());

      // The keys put here must match the from-array given to SimpleAdapter below.
      final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
      try
      {
         studentDAO.open();
         List<Student> students = studentDAO.getAllStudents();
         Iterator<Student> itr = students.iterator();
         while (itr.hasNext())
         {
            Student student = itr.next();
            studentList.add(student);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", student.getName());
            map.put("country", student.getCountry());
            map.put("state", student.getState());
            map.put("grade", student.getGrade());
            mylist.add(map);
         }
      }
      catch (Exception e)
      {
         Log.e("Fendarex", "Error occurred while listing the students.", e);
      }
      finally
      {
         studentDAO.close();
      }

      // Each key fills the cell at the same index; for example, "state" fills
      // student_list_state_cell.
      SimpleAdapter adapter = new SimpleAdapter(getActivity(), mylist, R.layout.student_list_rowlayout,
            new String[]{"name", "country", "state", "grade"}, new int[]{R.id.student_list_name_cell,
            R.id.student_list_country_cell, R.id.student_list_state_cell, R.id.student_list_grade_cell});
      setListAdapter(adapter);

      return studentList;
   }

   /**
    * Stores the id as the selected student with a synchronous commit, then starts the launchpad,
    * which reads it back in onCreate.
    */
   private void onClickSelect(Student student)
   {
      SharedPreferences preferences = getActivity().getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor prefEditor = preferences.edit();
      prefEditor.putLong("student_id", student.getId());
      prefEditor.commit();

      Intent intent = new Intent(getActivity(), LaunchpadActivity.class);
      startActivity(intent);
   }

   /**
    * Passes id, name, country, state and grade under the same keys, either as intent extras or as
    * fragment arguments.
    */
   private void onClickUpdate(Student student)
   {
      if (isInLayout())
      {
         Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
         intent.putExtra("student_name", student.getName());
         intent.putExtra("student_id", student.getId());
         intent.putExtra("country", student.getCountry());
         intent.putExtra("state", student.getState());
         intent.putExtra("grade", student.getGrade());
         startActivity(intent);
      }
      else
      {
         FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
         UpdateProfileFragment fragment = new UpdateProfileFragment();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         Bundle bundle = new Bundle();
         bundle.putLong("student_id", student.getId());
         bundle.putString("student_name", student.getName());
         bundle.putString("country", student.getCountry());
         bundle.putString("state", student.getState());
         bundle.putString("grade", student.getGrade());
         fragment.setArguments(bundle);
         fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
         fragmentTransaction.commit();
      }
   }

   /**
    * Asks for confirmation. Yes deletes the row, refreshes the list and clears related
    * preferences; No just closes the dialog. Back and outside taps cannot dismiss it.
    */
   private void onClickDelete(final Student student)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(getActivity().getResources().getString(R.string.delete_student_confirmation))
            .setCancelable(false)
            .setPositiveButton(getActivity().getResources().getString(R.string.button_confirmation_yes), new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int id)
               {
                  // The row is removed before the refresh so the new list no longer contains it.
                  delete(student);
                  // The refresh restarts ListProfileActivity in single pane, or swaps in a new
                  // fragment in the container.
                  if (isInLayout())
                  {
                     Intent intent = new Intent(getActivity(), ListProfileActivity.class);
                     startActivity(intent);
                     getActivity().finish();
                  }
                  else
                  {
                     FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                     ListProfileFragment fragment = new ListProfileFragment();
                     FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                     fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
                     fragmentTransaction.commit();
                  }

                  SharedPreferences preferences = getActivity().getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
                  SharedPreferences.Editor prefEditor = preferences.edit();
                  // Drops the student's answer count; for example, id 7 uses the key
                  // answer_count_student_id_7.
                  prefEditor.remove("answer_count_student_id_" + String.valueOf(student.getId()));
                  // student_id is removed only when the deleted student is the selected one, so
                  // later reads return -1. The flag for the cancel button is raised at the same
                  // time.
                  if (student.getId() == preferences.getLong("student_id", -1))
                  {
                     prefEditor.remove("student_id");
                     ((TestVentureAppContext) getActivity().getApplication()).setSelectedIdDeleted(true);
                  }

                  prefEditor.commit();
               }
            })
            .setNegativeButton(getActivity().getResources().getString(R.string.button_confirmation_no), new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int id)
               {
                  dialog.cancel();
               }
            });
      AlertDialog alert = builder.create();
      alert.show();
   }

   /**
    * Failures are logged and swallowed, and the DAO is closed in every case.
    */
   private void delete(Student student)
   {
      StudentDAO studentDAO = new StudentDAO(getActivity());
      try
      {
         studentDAO.open();
         studentDAO.deleteStudent(student);
      }
      catch (Exception e)
      {
         Log.e("Fendarex", "Error occurred while deleting a student.", e);
      }
      finally
      {
         studentDAO.close();
      }
   }
}
