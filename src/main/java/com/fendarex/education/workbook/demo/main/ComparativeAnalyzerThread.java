package com.fendarex.education.workbook.demo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryDAO;
import com.fendarex.education.workbook.demo.sqlite.ComparativeAnalysisData;
import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.util.GMailSender;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the results of every student who answered more questions since the last upload, so the
 * server can build the country, state and grade averages. The rows are mailed silently to
 * comparative_data_receiver_id; each line is studentId,subject,category,success,fail,unattempted
 * followed by the student's country, state and grade. The answer count kept under
 * answer_count_student_id_<id> marks what was already sent.
 */
public class ComparativeAnalyzerThread extends Thread {
	private static final String PREF_PREFIX = "answer_count_student_id_";
	private Context context;

	private ComparativeAnalyzerThread(Context context) {
		super("ComparativeAnalyzerThread");
		this.context = context.getApplicationContext();
	}

	/**
	 * Starts the upload off the UI thread. TestVentureUtility.init must have run.
	 */
	public static void init(Context context) {
		new ComparativeAnalyzerThread(context).start();
	}

	@Override
	public void run() {
		// One upload at a time, so a second start waits and then finds the counts already kept.
		synchronized (ComparativeAnalyzerThread.class) {
			try {
				upload();
			} catch (Exception e) {
				Log.e("Fendarex", "Comparative data could not be uploaded.", e);
			}
		}
	}

	private void upload() throws Exception {
		SharedPreferences preferences = context.getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
		Map<Long, Student> students = new HashMap<Long, Student>();
		SparseIntArray counts;
		List<ComparativeAnalysisData> dataList;

		AssessmentSummaryDAO summaryDAO = new AssessmentSummaryDAO(context);
		StudentDAO studentDAO = new StudentDAO(context);
		try {
			summaryDAO.open();
			studentDAO.open();
			counts = summaryDAO.getStudentAnswerCountMap();
			List<String> changedIds = new ArrayList<String>();
			for (int i = 0; i < counts.size(); i++) {
				int studentId = counts.keyAt(i);
				if (counts.valueAt(i) != preferences.getInt(PREF_PREFIX + studentId, 0)) {
					Student student = studentDAO.getStudent(studentId);
					if (student != null) {
						students.put(Long.valueOf(studentId), student);
						changedIds.add(String.valueOf(studentId));
					}
				}
			}
			// Nothing new, nothing sent
			if (changedIds.isEmpty()) {
				return;
			}
			dataList = summaryDAO.getComparativeAnalysisData(TextUtils.join(",", changedIds));
		} finally {
			summaryDAO.close();
			studentDAO.close();
		}

		StringBuilder body = new StringBuilder();
		for (ComparativeAnalysisData data : dataList) {
			Student student = students.get(Long.valueOf(data.getStudentId()));
			body.append(data.getCSVFormattedData()).append(",").append(student.getCountry())
					.append(",").append(student.getState()).append(",").append(student.getGrade()).append("\n");
		}

		GMailSender sender = new GMailSender(TestVentureUtility.getProperties("silent_mail_sender_id"),
				TestVentureUtility.getProperties("silent_mail_sender_password"));
		sender.sendMail("Comparative Data", body.toString(),
				TestVentureUtility.getProperties("silent_mail_sender_id"),
				TestVentureUtility.getProperties("comparative_data_receiver_id"));

		// Kept only after a successful send, so a failed upload is tried again at the next start.
		SharedPreferences.Editor editor = preferences.edit();
		for (Long studentId : students.keySet()) {
			editor.putInt(PREF_PREFIX + studentId, counts.get(studentId.intValue()));
		}
		editor.commit();
		TestVentureAppContext.getCompData().setLastCompDataUploaded(new Date());
	}
}
