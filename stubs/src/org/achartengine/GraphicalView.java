/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls exist.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Draws an x/y chart: series drawn as "Bar" stand side by side around their x, series drawn as
 * "Line" join their points in x order and mark them. With a date format the x values are dates.
 * Axis ranges, labels, titles, grid, legend and value labels follow the renderer. A touch is
 * remembered, so that a click listener can ask which point it selected.
 */
public class GraphicalView extends View {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final String[] types;
	private final String dateFormat;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Shown x and y range: xMin, xMax, yMin, yMax; worked out on first use, moved by panning. */
	private double[] range;
	private float touchX;
	private float touchY;
	private boolean touched;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			String[] types, String dateFormat) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.types = types;
		this.dateFormat = dateFormat;
		paint.setTypeface(renderer.getTextTypeface());
	}

	/**
	 * The series and value of the point or bar nearest the last touch, if it lies within the
	 * renderer's selectable buffer; otherwise (or with clicks disabled) null.
	 */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (!touched || !renderer.isClickEnabled()) {
			return null;
		}
		RectF area = plotArea();
		SeriesSelection nearest = null;
		double nearestDistance = renderer.getSelectableBuffer();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double distance;
				if (isBar(s)) {
					RectF bar = bar(area, s, series.getX(i), series.getY(i));
					double dx = Math.max(0, Math.max(bar.left - touchX, touchX - bar.right));
					double dy = Math.max(0, Math.max(bar.top - touchY, touchY - bar.bottom));
					distance = Math.hypot(dx, dy);
				} else {
					distance = Math.hypot(toX(area, series.getX(i)) - touchX, toY(area, series.getY(i)) - touchY);
				}
				if (distance <= nearestDistance) {
					nearestDistance = distance;
					nearest = new SeriesSelection(s, series.getY(i));
				}
			}
		}
		return nearest;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only panning is handled here: pinch zoom does nothing, and no pan limits are applied.
		// AChartEngine zooms when zooming is enabled and keeps panning within the renderer's
		// limits.
		boolean pan = renderer.isPanXEnabled() || renderer.isPanYEnabled();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touched = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && pan) {
			RectF area = plotArea();
			double[] r = range();
			if (renderer.isPanXEnabled()) {
				double dx = (event.getX() - touchX) * (r[1] - r[0]) / area.width();
				r[0] -= dx;
				r[1] -= dx;
			}
			if (renderer.isPanYEnabled()) {
				double dy = (event.getY() - touchY) * (r[3] - r[2]) / area.height();
				r[2] += dy;
				r[3] += dy;
			}
			invalidate();
		}
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event) || pan;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The renderer's chart title and zoom buttons are never drawn here, whereas AChartEngine
		// draws them when the renderer sets them.
		RectF area = plotArea();
		double[] r = range();
		paint.setStyle(Paint.Style.FILL);
		if (renderer.getMarginsColor() != XYMultipleSeriesRenderer.NO_COLOR) {
			paint.setColor(renderer.getMarginsColor());
			canvas.drawRect(0, 0, getWidth(), area.top, paint);
			canvas.drawRect(0, area.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, area.top, area.left, area.bottom, paint);
			canvas.drawRect(area.right, area.top, getWidth(), area.bottom, paint);
		}
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(area.left, area.top, area.right, area.bottom, paint);
		}
		drawAxesAndLabels(canvas, area, r);
		canvas.save();
		canvas.clipRect(area.left, 0, area.right, area.bottom);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			drawSeries(canvas, area, s);
		}
		canvas.restore();
		if (renderer.isShowLegend()) {
			float size = renderer.getLegendTextSize();
			float x = area.left;
			float y = getHeight() - size / 2;
			paint.setTextSize(size);
			paint.setTextAlign(Paint.Align.LEFT);
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				paint.setColor(renderer.getSeriesRendererAt(s).getColor());
				canvas.drawRect(x, y - size * 0.8f, x + size, y, paint);
				paint.setColor(renderer.getLabelsColor());
				String title = dataset.getSeriesAt(s).getTitle();
				canvas.drawText(title, x + size * 1.5f, y, paint);
				x += size * 3 + paint.measureText(title);
			}
		}
	}

	private void drawAxesAndLabels(Canvas canvas, RectF area, double[] r) {
		float labelSize = renderer.getLabelsTextSize();
		paint.setTextSize(labelSize);
		paint.setStrokeWidth(1);
		boolean axisLeft = renderer.getYAxisAlign() != Paint.Align.RIGHT;
		float axisX = axisLeft ? area.left : area.right;
		// y labels (and horizontal grid lines) at each of the yLabels steps
		int steps = Math.max(1, renderer.getYLabels());
		Paint.Align align = renderer.getYLabelsAlign();
		paint.setTextAlign(align);
		float gap = labelSize / 3;
		float labelX = align == Paint.Align.RIGHT ? axisX - gap : align == Paint.Align.LEFT ? axisX + gap : axisX;
		for (int i = 0; i <= steps; i++) {
			double value = r[2] + i * (r[3] - r[2]) / steps;
			float y = toY(area, value);
			if (renderer.isShowGrid()) {
				paint.setColor(renderer.getGridColor());
				canvas.drawLine(area.left, y, area.right, y, paint);
			}
			paint.setColor(renderer.getYLabelsColor());
			canvas.drawText(format(value), labelX, y + labelSize / 3, paint);
		}
		// x labels: numbers (or dates) at xLabels even steps, then the text labels at their x
		paint.setTextAlign(Paint.Align.CENTER);
		float labelY = area.bottom + labelSize * 1.2f;
		int xSteps = renderer.getXLabels();
		if (xSteps > 0) {
			double step = (r[1] - r[0]) / Math.max(1, xSteps - 1);
			double first = r[0];
			if (dateFormat != null) {
				// dates step by whole days from the first midnight, so that no date is written twice
				step = Math.ceil(step / DAY) * DAY;
				Calendar day = Calendar.getInstance();
				day.setTimeInMillis((long) Math.ceil(r[0]));
				if (day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.SECOND)
						+ day.get(Calendar.MILLISECOND) > 0) {
					day.add(Calendar.DAY_OF_MONTH, 1);
					day.set(Calendar.HOUR_OF_DAY, 0);
					day.set(Calendar.MINUTE, 0);
					day.set(Calendar.SECOND, 0);
					day.set(Calendar.MILLISECOND, 0);
				}
				first = day.getTimeInMillis();
			}
			for (double x = first; x <= r[1] + step / 1000; x += step) {
				drawXLabel(canvas, area, x, dateFormat != null
						? new SimpleDateFormat(dateFormat, Locale.US).format(new Date((long) x)) : format(x), labelY);
			}
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() >= r[0] && label.getKey() <= r[1]) {
				drawXLabel(canvas, area, label.getKey(), label.getValue(), labelY);
			}
		}
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(2);
		canvas.drawLine(axisX, area.top, axisX, area.bottom, paint);
		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
		// axis titles: x under its labels, y turned up beside the left edge
		float titleSize = renderer.getAxisTitleTextSize();
		paint.setTextSize(titleSize);
		paint.setColor(renderer.getLabelsColor());
		canvas.drawText(renderer.getXTitle(), area.centerX(), labelY + titleSize * 1.3f, paint);
		canvas.save();
		canvas.rotate(-90, titleSize, area.centerY());
		canvas.drawText(renderer.getYTitle(), titleSize, area.centerY(), paint);
		canvas.restore();
	}

	private void drawXLabel(Canvas canvas, RectF area, double x, String text, float labelY) {
		float px = toX(area, x);
		if (renderer.isShowGrid()) {
			paint.setColor(renderer.getGridColor());
			canvas.drawLine(px, area.top, px, area.bottom, paint);
		}
		paint.setColor(renderer.getXLabelsColor());
		canvas.drawText(text, px, labelY, paint);
	}

	private void drawSeries(Canvas canvas, RectF area, int s) {
		XYSeries series = dataset.getSeriesAt(s);
		XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
		paint.setColor(seriesRenderer.getColor());
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		Path line = new Path();
		for (int i = 0; i < series.getItemCount(); i++) {
			if (isBar(s)) {
				paint.setStyle(Paint.Style.FILL);
				RectF bar = bar(area, s, series.getX(i), series.getY(i));
				canvas.drawRect(bar.left, bar.top, bar.right, bar.bottom, paint);
			} else if (i == 0) {
				line.moveTo(toX(area, series.getX(i)), toY(area, series.getY(i)));
			} else {
				line.lineTo(toX(area, series.getX(i)), toY(area, series.getY(i)));
			}
		}
		if (!isBar(s)) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(line, paint);
			// Only circle point styles are marked here; AChartEngine also draws its square,
			// triangle, diamond, cross and point styles.
			if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < series.getItemCount(); i++) {
					canvas.drawCircle(toX(area, series.getX(i)), toY(area, series.getY(i)), renderer.getPointSize(), paint);
				}
			}
		}
		if (seriesRenderer.isDisplayChartValues()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(seriesRenderer.getChartValuesTextSize());
			float lastX = Float.NEGATIVE_INFINITY;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = isBar(s) ? bar(area, s, series.getX(i), series.getY(i)).centerX() : toX(area, series.getX(i));
				if (x - lastX >= seriesRenderer.getDisplayChartValuesDistance()) {
					float y = toY(area, series.getY(i)) - seriesRenderer.getChartValuesTextSize() / 2;
					canvas.drawText(format(series.getY(i)), x, y, paint);
					lastX = x;
				}
			}
		}
	}

	private boolean isBar(int series) {
		return series < types.length && "Bar".equalsIgnoreCase(types[series]);
	}

	/**
	 * The bar of point (x, y) of a bar series: the bar series share the width a unit of x leaves
	 * after the bar spacing, side by side in series order, from the x axis (or 0) up to y.
	 */
	private RectF bar(RectF area, int s, double x, double y) {
		int bars = 0;
		int index = 0;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			if (isBar(i)) {
				if (i == s) {
					index = bars;
				}
				bars++;
			}
		}
		double[] r = range();
		float unit = (float) (area.width() / (r[1] - r[0]) / (1 + renderer.getBarSpacing()));
		float width = unit / bars;
		float left = toX(area, x) - unit / 2 + index * width;
		float base = toY(area, Math.max(r[2], Math.min(r[3], 0)));
		float top = toY(area, y);
		return new RectF(left, Math.min(base, top), left + width, Math.max(base, top));
	}

	/** The plot inside the margins, leaving room for the labels, titles and legend. */
	private RectF plotArea() {
		int[] m = renderer.getMargins();
		float labelSize = renderer.getLabelsTextSize();
		float titleSize = renderer.getAxisTitleTextSize();
		paint.setTextSize(labelSize);
		float left = m[1] + titleSize * 1.5f + paint.measureText(format(range()[3])) + labelSize / 3;
		float bottom = getHeight() - m[2] - labelSize * 1.5f - titleSize * 1.5f
				- (renderer.isShowLegend() ? renderer.getLegendTextSize() * 1.5f : 0);
		return new RectF(left, m[0], Math.max(left + 1, getWidth() - m[3]), Math.max(m[0] + 1, bottom));
	}

	/** The range the renderer sets; where it sets none, the range of the data. */
	private double[] range() {
		if (range == null) {
			double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				XYSeries series = dataset.getSeriesAt(s);
				for (int i = 0; i < series.getItemCount(); i++) {
					data[0] = Math.min(data[0], series.getX(i));
					data[1] = Math.max(data[1], series.getX(i));
					data[2] = Math.min(data[2], series.getY(i));
					data[3] = Math.max(data[3], series.getY(i));
				}
			}
			range = new double[] { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(),
					renderer.getYAxisMax() };
			for (int i = 0; i < 4; i++) {
				if (Double.isNaN(range[i])) {
					range[i] = data[i] == Double.MAX_VALUE || data[i] == -Double.MAX_VALUE ? i % 2 : data[i];
				}
			}
			// An x range taken from the data leaves room for the end points and their labels: a
			// twentieth of it either side, or a day (one unit) for a single date (value).
			double pad = range[1] > range[0] ? (range[1] - range[0]) / 20 : dateFormat != null ? DAY : 1;
			if (Double.isNaN(renderer.getXAxisMin())) {
				range[0] -= pad;
			}
			if (Double.isNaN(renderer.getXAxisMax())) {
				range[1] += pad;
			}
			if (range[1] <= range[0]) {
				range[1] = range[0] + 2 * pad;
			}
			if (range[3] <= range[2]) {
				range[3] = range[2] + 1;
			}
		}
		return range;
	}

	private float toX(RectF area, double x) {
		double[] r = range();
		return (float) (area.left + (x - r[0]) * area.width() / (r[1] - r[0]));
	}

	private float toY(RectF area, double y) {
		double[] r = range();
		return (float) (area.bottom - (y - r[2]) * area.height() / (r[3] - r[2]));
	}

	private static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
	}
}
