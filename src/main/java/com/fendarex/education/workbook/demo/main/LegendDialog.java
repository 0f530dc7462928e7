/*
 * Builds a popup without a title or background dim that lists one text row per legend category for
 * the given subject and pins it near the top of the screen. Touching outside closes it.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.List;

public class LegendDialog extends Dialog
{
   public LegendDialog(Context context, String subject)
   {
      super(context, R.style.legendDialog);

      requestWindowFeature(Window.FEATURE_NO_TITLE);

      setContentView(R.layout.graph_legend);
      setTitle("Legend");
      setCanceledOnTouchOutside(true);

      // Clearing the dim flag keeps the graph behind at full brightness.
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

      List<String> categories = TestVentureUtility.getGraphLegendList(subject);
      TableLayout table = (TableLayout) findViewById(R.id.legend_table);
      for (int i = 0; i < categories.size(); i++)
      {
         TableRow row = new TableRow(getContext());
         TextView tv = new TextView(getContext());
         tv.setTextAppearance(getContext(), R.style.LegendDialogText);
         tv.setText(categories.get(i));
         row.addView(tv);
         table.addView(row);
      }
      WindowManager.LayoutParams wmlp = getWindow().getAttributes();
      wmlp.gravity = Gravity.TOP | Gravity.LEFT;
      // With the gravity set above, x is the display width minus the window's layout width, and y
      // is 53 dp converted to pixels, both measured from the top-left corner.
      wmlp.x = TestVentureAppContext.getDisplayWidth() - wmlp.width;
      wmlp.y = TestVentureUtility.getPxFromDp(53);
   }
}
