/*
 * Shows a modal feedback dialog over a FragmentActivity where the user types feedback, can capture
 * a screenshot of the activity's window, and sends both by mail in the background. The bitmap
 * field ties the steps together: attach fills it from the window's drawing cache, the screenshot
 * icon previews it in a ScreenshotDialog that can call removeBitmap, and send or cancel recycle it
 * and set it to null. Send accepts only non-blank text, then starts an AsyncTask that picks the
 * plain or attachment sendMail call by whether bitmap is set, and closes the dialog at once
 * without waiting for the result. Each mail body starts with a header of question, installation,
 * device and app details.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.util.GMailSender;
import com.fendarex.education.workbook.demo.util.Installation;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

public class FeedbackDialog extends Dialog {
    /**
     * Kept so takeScreenShot captures the host activity's window rather than this dialog's own
     * window.
     */
    private FragmentActivity parentActivity;
    /**
     * Pending screenshot attachment, where null means none; every path that drops it recycles it
     * first and then sets null, which is why each check tests both null and isRecycled.
     */
    private Bitmap bitmap;
    
    /**
     * The attach button and the screenshot icon swap visibility: attach shows while there is no
     * screenshot, the icon after a capture, and removeBitmap swaps them back.
     */
    private ImageView buttonAttach;
    private ImageView screenshotIcon;

    public FeedbackDialog(final FragmentActivity context, final String questionId) {
        super(context, R.style.legendDialog);
        parentActivity = context;
        bitmap = null;
        
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_dialog);
        // Outside touches do not dismiss, so a stray tap cannot throw away typed text and a
        // captured screenshot.
        setCanceledOnTouchOutside(false);

        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        Button buttonSend = (Button) findViewById(R.id.button_send);
        buttonAttach = (ImageView) findViewById(R.id.button_attach);
        screenshotIcon = (ImageView) findViewById(R.id.screenshot_icon);
        final TextView tvMail = (TextView) findViewById(R.id.feedback_text);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling frees the screenshot's pixel memory because it will not be sent.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
                FeedbackDialog.this.cancel();
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String emailBody = tvMail.getText().toString();
                    // Whitespace-only text counts as empty: "   " trims to length 0, so a toast
                    // asks for text and the dialog stays open.
                    if (emailBody == null || emailBody.trim().length() <= 0) {
                        Toast.makeText(getContext(), "Please write some feedback before sending.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // onClickSend only starts the background task, so the dialog closes and
                        // the thank-you toast shows before the mail is sent; a failed send appears
                        // only in the log.
                        onClickSend(emailBody, questionId);
                        FeedbackDialog.this.cancel();
                        Toast.makeText(context, "Your feedback is being sent. Make sure your internet is switched on. Thank you !", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e) {
                    Log.e("Fendarex", "Mail with question feedback could not be sent", e);
                }
            }
        });
        
        buttonAttach.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickAttach();
            }
        });
        
        screenshotIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickScreenshotIcon();
            }
        });
    }
    
    /**
     * Builds the sender with credentials read from properties on the calling thread, then does the
     * network send in an AsyncTask so the UI thread is not blocked. The task reads the bitmap
     * field when it runs.
     */
    private void onClickSend(final String emailBody, final String questionId) throws Exception {
        final GMailSender sender = new GMailSender(
                TestVentureUtility.getProperties("silent_mail_sender_id"),
                TestVentureUtility.getProperties("silent_mail_sender_password"));
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... arg) {
                try {
                    // No screenshot uses the text-only sendMail; otherwise the overload taking the
                    // bitmap is used with a different subject.
                    if (bitmap == null) {
                        sender.sendMail(
                                "Question Feedback",        //subject
                                getMailHeader(questionId) + emailBody,  //message
                                TestVentureUtility.getProperties("silent_mail_sender_id"),        //sender id
                                TestVentureUtility.getProperties("question_feedback_receiver_id"));  //receiver id
                    }
                    else {
                        sender.sendMail(
                                "Question Feedback with Screenshot",        //subject
                                getMailHeader(questionId) + emailBody,
                                bitmap,
                                TestVentureUtility.getProperties("silent_mail_sender_id"),        //sender id
                                TestVentureUtility.getProperties("question_feedback_receiver_id"));  //receiver id
                    }
                }
                catch (Exception e) {
                    Log.e("Fendarex", "Mail with question feedback could not be sent", e);
                }
                finally {
                    // Runs whether sending worked or threw, so the screenshot is released once the
                    // task ends.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                }
                return null;
            }
        }.execute();
    }
    
    /**
     * Builds a block framed by asterisk lines with one value per line: question id, installation
     * id, manufacturer, model, OS release, package name, then the app's version name when it could
     * be read.
     */
    private String getMailHeader(final String questionId) {
        StringBuffer buf = new StringBuffer();
        
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package; if the lookup fails pInfo stays null and the
            // version line is left out.
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Fendarex", "Package name was not found", e);
        }
        
        buf.append("*********************\n");
        buf.append(questionId).append("\n");
        buf.append(Installation.id(getContext())).append("\n");
        buf.append(Build.MANUFACTURER).append("\n");
        buf.append(Build.MODEL).append("\n");
        buf.append(Build.VERSION.RELEASE).append("\n");
        buf.append(getContext().getPackageName()).append("\n");
        
        if (pInfo != null) {
            buf.append(pInfo.versionName).append("\n");
        }
        buf.append("*********************\n\n");
        return buf.toString();
    }
    
    private void onClickAttach() {
        // takeScreenShot also stores the capture in the field, so this assignment sets the same
        // bitmap.
        bitmap = takeScreenShot();
        buttonAttach.setVisibility(View.GONE);
        screenshotIcon.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), "Screenshot attached.", Toast.LENGTH_SHORT).show();
    }
    
    private void onClickScreenshotIcon() {
        // Passes this dialog so the preview can call removeBitmap.
        ScreenshotDialog dialog = new ScreenshotDialog(getContext(), bitmap, this);
        dialog.show();

        // The dialog is shown first so its window exists; existing attributes are copied so only
        // the size changes, 70% of the display each way, e.g. 1080x1920 gives 756x1344.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (TestVentureAppContext.getDisplayWidth() * 0.7);
        lp.height = (int) (TestVentureAppContext.getDisplayHeight() * 0.7);
        dialog.getWindow().setAttributes(lp);
    }
    
    private Bitmap takeScreenShot() {
        View view = parentActivity.getWindow().getDecorView();
        // Enabling and building the cache makes getDrawingCache return the window as currently
        // drawn.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        
        Bitmap b1 = view.getDrawingCache();
        // Copies the cached bitmap because destroyDrawingCache below releases the cache, while the
        // copy stays usable.
        Bitmap b = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight());
     
        view.destroyDrawingCache();
        
        bitmap = b;
        return b;
    }
    
    /**
     * Public so the preview dialog, which receives this instance, can discard the screenshot and
     * bring back the attach button.
     */
    public void removeBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        buttonAttach.setVisibility(View.VISIBLE);
        screenshotIcon.setVisibility(View.GONE);
    }
}
