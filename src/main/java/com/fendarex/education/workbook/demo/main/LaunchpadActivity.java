/*
 * Hosts the home screen: on creation it initializes shared utilities, starts promo parsing,
 * records the open count and open dates in the app preferences, and shows the selected student's
 * name. Each subject, analysis or profile action reads the selected student id from the same
 * preferences. An id above zero leads to the requested screen; otherwise the user is sent to
 * create or pick a student. A screen opens as its own activity when the layout lacks the
 * launchpad_fragment container, and as a replacing fragment in that container when it has one.
 * While the screen is resumed, a delayed background poll waits for the promo dialog and shows it,
 * and pausing cancels the poll and dismisses the dialog.
 */
package com.fendarex.education.workbook.demo.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.promo.PromoParser;
import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LaunchpadActivity extends FragmentActivity
{
   /**
    * Built and parsed in onCreate. Its dialog may not exist yet when the screen resumes, which is
    * why PromoDialogTask polls for it.
    */
   private PromoParser promoParser;
   /**
    * Created on the main thread, so the runnables posted to it run there. onPause removes
    * everything posted to it.
    */
   private final Handler promoHandler = new Handler();
   /**
    * Holds the last task started from onResume, kept only so onPause can cancel it.
    */
   private PromoDialogTask promoDialogTask;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.launchpad);

      // Initialized first, before parsing or any click handler below calls into
      // TestVentureUtility.
      TestVentureUtility.init(this);
      ComparativeAnalyzerThread.init(this);

      promoParser = new PromoParser();
      promoParser.parse(this);

      // Dates are stored as day, three-letter month and four-digit year in a fixed US locale, so
      // month names do not change with the device language.
      SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

      SharedPreferences preferences = getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).edit();
      // The counter starts from 0 when the key is absent, so the first launch stores 1.
      editor.putInt("app_open_count", preferences.getInt("app_open_count", 0) + 1);

      // DelayFilter reads the previous open; no previous open removes the key.
      editor.putString("app_previous_open_date", preferences.getString("app_last_open_date", null));
      // The previous value must be copied before this overwrite. Swapping the two lines would
      // store today's date under both keys.
      editor.putString("app_last_open_date", df.format(new Date()));
      // commit writes synchronously, so the updated counters and dates are saved before the rest
      // of onCreate runs.
      editor.commit();

      // -1 is the default when no student has been chosen. Only ids above zero count as a
      // selection.
      long studentId = preferences.getLong("student_id", -1);
      // This placeholder stays when no student is selected, the lookup throws, or no row matches
      // the id.
      String studentName = getResources().getString(R.string.empty_student_name);
      if (studentId > 0)
      {
         StudentDAO studentDAO = new StudentDAO(this);
         try
         {
            studentDAO.open();
            Student student = studentDAO.getStudent(studentId);
            if (student != null)
            {
               studentName = student.getName();
            }
         }
         catch (Exception e)
         {
            Log.e("Fendarex", "Unknown error occurred while launching home.", e);
         }
         finally
         {
            // Closed in finally so the database is released even when open or the lookup throws.
            studentDAO.close();
         }
      }
      TextView tv = (TextView) findViewById(R.id.data_selected_student_name);
      tv.setText(studentName);

      Button incompleteButton = (Button) findViewById(R.id.incomplete_worksheet_button);
      // The layout may lack this button, hence the null check. The button is hidden unless the
      // navigator reports a started worksheet.
      if (!QuestionNavigator.isStarted() && incompleteButton != null)
      {
         incompleteButton.setVisibility(View.GONE);
      }
   }

   @Override
   public void onResume()
   {
      super.onResume();

      // The 500 ms delay and the polling task let the promo dialog appear after the screen is up.
      // onPause removes this runnable if it has not run yet.
      promoHandler.postDelayed(new Runnable()
      {
         public void run()
         {
            promoDialogTask = new PromoDialogTask();
            promoDialogTask.execute();
         }
      }, 500);

      Button incompleteButton = (Button) findViewById(R.id.incomplete_worksheet_button);
      if (incompleteButton != null)
      {
         // Rechecked on each resume, not only in onCreate, so the button follows the navigator's
         // current state when the user returns to this screen.
         if (!QuestionNavigator.isStarted())
         {
            incompleteButton.setVisibility(View.GONE);
         }
         else
         {
            incompleteButton.setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Opens the student list without a toast message.
    */
   public void onClickStudentProfile(View view)
   {
      openStudentProfile(null);
   }

   /**
    * Shows the student list. When toastText is non-null, it is passed under "toast" as an intent
    * extra or a fragment argument, and ListProfileFragment reads it from whichever applies to how
    * it was added.
    */
   private void openStudentProfile(String toastText)
   {
      View container = findViewById(R.id.launchpad_fragment);
      if (container == null)
      {
         Intent intent = new Intent(this, ListProfileActivity.class);
         if (toastText != null)
         {
            intent.putExtra("toast", toastText);
         }
         startActivity(intent);
      }
      else
      {
         FragmentManager fragmentManager = getSupportFragmentManager();
         ListProfileFragment fragment = new ListProfileFragment();
         final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         if (toastText != null)
         {
            Bundle bundle = new Bundle();
            bundle.putString("toast", toastText);
            fragment.setArguments(bundle);
         }
         fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
         fragmentTransaction.commit();
      }
   }

   /**
    * Only a selected student (id above zero) reaches the math worksheet selector; otherwise
    * openCreateOrListStudentProfile chooses between creating and picking a student.
    */
   public void onClickStartMath(View view)
   {
      long studentId = getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).getLong("student_id", -1);
      // Reset before navigating, whichever pane mode follows.
      TestVentureAppContext.setWorksheetInFragment(false);
      if (studentId > 0)
      {
         View container = findViewById(R.id.launchpad_fragment);
         if (container == null)
         {
            Intent intent = new Intent(this, WorksheetSelectorActivity.class);
            intent.putExtra("subject", "math");
            // activityFlag is sent only on the activity path; the fragment path passes just the
            // subject.
            intent.putExtra("activityFlag", true);
            startActivity(intent);
         }
         else
         {
            FragmentManager fragmentManager = getSupportFragmentManager();
            WorksheetSelectorFragment fragment = new WorksheetSelectorFragment();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("subject", "math");
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
            fragmentTransaction.commit();
         }
      }
      else
      {
         openCreateOrListStudentProfile();

      }
   }

   /**
    * Follows the same flow as onClickStartMath, with the subject value "eng".
    */
   public void onClickStartEnglish(View view)
   {
      long studentId = getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).getLong("student_id", -1);
      TestVentureAppContext.setWorksheetInFragment(false);
      if (studentId > 0)
      {
         View container = findViewById(R.id.launchpad_fragment);
         if (container == null)
         {
            Intent intent = new Intent(this, WorksheetSelectorActivity.class);
            intent.putExtra("subject", "eng");
            intent.putExtra("activityFlag", true);
            startActivity(intent);
         }
         else
         {
            FragmentManager fragmentManager = getSupportFragmentManager();
            WorksheetSelectorFragment fragment = new WorksheetSelectorFragment();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("subject", "eng");
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
            fragmentTransaction.commit();
         }
      }
      else
      {
         openCreateOrListStudentProfile();
      }
   }

   /**
    * Unlike the worksheet actions, this passes the selected id on to the analysis screen and
    * leaves the worksheet-in-fragment setting untouched.
    */
   public void onClickHistAnalysis(View view)
   {
      long studentId = getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE).getLong("student_id", -1);
      if (studentId > 0)
      {
         View container = findViewById(R.id.launchpad_fragment);
         if (container == null)
         {
            Intent intent = new Intent(this, HistoricalAnalysisMenuActivity.class);
            intent.putExtra("student_id", studentId);
            intent.putExtra("activityFlag", true);
            startActivity(intent);
         }
         else
         {
            FragmentManager fragmentManager = getSupportFragmentManager();
            HistoricalAnalysisMenuFragment fragment = new HistoricalAnalysisMenuFragment();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putLong("student_id", studentId);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
            fragmentTransaction.commit();
         }
      }
      else
      {
         openCreateOrListStudentProfile();
      }
   }

   /**
    * Runs when no student is selected. With zero students it opens profile creation with a "not
    * created" toast; otherwise it opens the student list with a "not selected" toast.
    */
   private void openCreateOrListStudentProfile()
   {
      // Stays 0 if opening or counting fails, so an error leads to the create-profile screen.
      long studentCount = 0;
      StudentDAO studentDAO = new StudentDAO(this);
      try
      {
         studentDAO.open();
         studentCount = studentDAO.getStudentCount();
      }
      catch (Exception e)
      {
         Log.e("Fendarex", "Error occurred while fetching student list.", e);
      }
      finally
      {
         studentDAO.close();
      }

      String toastText;
      if (studentCount == 0)
      {
         View container = findViewById(R.id.launchpad_fragment);
         toastText = getResources().getString(R.string.message_student_not_created);
         if (container == null)
         {
            Intent intent = new Intent(this, CreateProfileActivity.class);
            intent.putExtra("toast", toastText);
            startActivity(intent);
         }
         else
         {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CreateProfileFragment fragment = new CreateProfileFragment();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("toast", toastText);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.launchpad_fragment, fragment);
            fragmentTransaction.commit();
         }
      }
      else
      {
         toastText = getResources().getString(R.string.message_student_not_selected);
         openStudentProfile(toastText);
      }
   }

   /**
    * Resumes the navigator's in-progress worksheet. It always starts WorksheetActivity, even when
    * the layout has the fragment container.
    */
   public void onClickIncomplete(View view)
   {
      Intent intent = new Intent(this, WorksheetActivity.class);
      intent.putExtra("subject", QuestionNavigator.getSubject());
      intent.putExtra("dayNum", QuestionNavigator.getDayNum());
      intent.putExtra("review", false);
      intent.putExtra("navigation", 3);
      // Passes one less than the navigator's current question index; for example, 4 is sent as 3.
      intent.putExtra("position", QuestionNavigator.getCurrentQuestionIndex() - 1);
      startActivity(intent);
   }

   /**
    * Opens the configured web URL, wrapped in the app's own link scheme when the package checked
    * below is installed and enabled.
    */
   public void onClickFacebook(View view)
   {
      String url = TestVentureUtility.getProperties("facebook_web_url");
      Uri uri = Uri.parse(url);

      try
      {
         // Throws NameNotFoundException when the package is absent, which leaves uri as the plain
         // web link.
         ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
         if (applicationInfo.enabled)
         {
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
         }
      }
      catch (PackageManager.NameNotFoundException ignored)
      {
      }

      startActivity(new Intent(Intent.ACTION_VIEW, uri));
   }

   /**
    * Tries the store app link first and opens the web link if no activity can handle the first.
    */
   public void onClickBuyFull(View view)
   {
      try
      {
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TestVentureUtility.getProperties("full_version_play_app_url"))));
      }
      catch (ActivityNotFoundException anfe)
      {
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TestVentureUtility.getProperties("full_version_play_web_url"))));
      }
   }

   /**
    * Both links are formed by appending this app's package name to a configured prefix.
    */
   public void onClickRateApp(View view)
   {
      String appPackageName = getPackageName();
      try
      {
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TestVentureUtility.getProperties("rate_app_play_app_url") + appPackageName)));
      }
      catch (ActivityNotFoundException anfe)
      {
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TestVentureUtility.getProperties("rate_app_play_web_url") + appPackageName)));
      }
   }

   public void onClickFeedback(View view)
   {
      Intent i = new Intent(Intent.ACTION_SEND);
      // The message/rfc822 type narrows the chooser to apps that handle email.
      i.setType("message/rfc822");
      i.putExtra(Intent.EXTRA_EMAIL, new String[]{TestVentureUtility.getProperties("feedback_receiver_id")});
      i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
      // A chooser is always shown, with no title.
      Intent mailer = Intent.createChooser(i, null);
      startActivity(mailer);
   }

   /**
    * Stops and releases the shared text-to-speech engine held by the application context, then
    * clears that reference so the engine is not reused after shutdown.
    */
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      TextToSpeech tts = TestVentureAppContext.getTextToSpeech();
      if (tts != null)
      {
         tts.stop();
         tts.shutdown();
         TestVentureAppContext.setTextToSpeech(null);
      }
   }

   // Waits up to five seconds for the promo dialog to become available, then shows it.
   class PromoDialogTask extends AsyncTask<String, Void, Void>
   {
      /**
       * Checks for the dialog up to five times, sleeping one second after each miss. For example,
       * a dialog ready 2.3 s into the task is found on the fourth check at about 3 s and shown
       * roughly 3.5 s after resume. Interrupts from cancel are swallowed.
       */
      @Override
      protected Void doInBackground(String... params)
      {
         try
         {
            for (int i = 0; i < 5; i++)
            {
               if (promoParser.getDialog() != null)
               {
                  return null;
               }
               try
               {
                  Thread.sleep(1000);
               }
               catch (InterruptedException e)
               {
               }
            }
            return null;
         }
         catch (Exception e)
         {
            // Any failure ends the wait quietly, and onPostExecute then shows the dialog only if
            // it exists.
            return null;
         }
      }

      /**
       * Runs on the main thread, which showing a dialog requires. AsyncTask skips it when the task
       * was cancelled, as onPause does.
       */
      @Override
      protected void onPostExecute(Void param)
      {
         if (promoParser.getDialog() != null)
         {
            promoParser.getDialog().show();
         }
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // The pending check is dropped too, so no dialog shows over a paused screen; onResume posts it
      // again.
      promoHandler.removeCallbacksAndMessages(null);
      if (promoDialogTask != null)
      {
         // cancel(true) interrupts a pending sleep and keeps onPostExecute from running.
         promoDialogTask.cancel(true);
      }
      if (promoParser.getDialog() != null)
      {
         // A dialog that is already showing is dismissed so it does not outlive the paused screen.
         promoParser.getDialog().dismiss();
      }
   }
}
