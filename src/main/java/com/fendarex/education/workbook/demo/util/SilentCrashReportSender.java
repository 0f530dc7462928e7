/*
 * Mails each ACRA crash report. buildBody turns the report fields into "FIELD=value" lines, and
 * send mails that text with GMailSender. The sender account and receiver address are read through
 * TestVentureUtility.getProperties.
 */
package com.fendarex.education.workbook.demo.util;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class SilentCrashReportSender implements ReportSender {
	
    @Override
    public void send(CrashReportData errorContent) throws ReportSenderException {
       
		String report = buildBody(errorContent);
	   	// A new sender is created for each report, and its credentials are read again on every
	   	// send.
	   	GMailSender sender = new GMailSender(TestVentureUtility.getProperties("silent_mail_sender_id"),
				TestVentureUtility.getProperties("silent_mail_sender_password"));
		// Send errors are logged and passed on as ReportSenderException, so ACRA keeps the report
		// and sends it again later.
		try {
			sender.sendMail("Crash Report", report,
					TestVentureUtility.getProperties("silent_mail_sender_id"), TestVentureUtility.getProperties("crash_report_receiver_id"));
		} catch (Exception e) {
			Log.e(TestVentureConstants.TAG, "Error occurred while sending crash report email.", e);
			throw new ReportSenderException("Error occurred while sending crash report email.", e);
		}
    }
    
    /**
     * Builds the mail body using crash details
     */
   private String buildBody (CrashReportData errorContent) {
	   ReportField[] fields = ACRA.getConfig().customReportContent();
       
	   // An empty customReportContent means no fields were chosen, so every ReportField is
	   // included instead.
	   if(fields.length == 0) fields = ReportField.values();
       
	   StringBuilder builder = new StringBuilder();
       
	   for(ReportField field : fields) {
		   String value = errorContent.get(field);
           // Fields with no value are skipped rather than printed as null.
           if(value != null) {
               builder.append(field.toString()).append("=");
               builder.append(errorContent.get(field));
               builder.append('\n');
           }
       }
       
	   return builder.toString();
   }
}
