/*
 * Shows an interactive map of polygon shapes described by three JSON objects. __dbMap maps each
 * universe to shape ids with their info, __dbItems maps ids to shapes with a type and points, and
 * __dbGrid maps "x_y" cells to the ids of shapes touching them. setDatabase must run before any
 * click or draw. A click first tests the info bubble, which returns a result URL and finishes the
 * activity. Otherwise clickOnItem finds the grid cell, hit-tests its shapes and looks up the
 * owning universe. onDraw then fills that universe, outlines the selected shape, draws the bubble
 * and overlays the legend.
 */
package com.solvimex.android.modules.dynamicmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSurfaceView extends MapView {

	// The dimension of the box in the map.
	static final int CELL_DIM = 50;

	// Various definitions for the view .
	JSONObject shape_selected, shape_info;

	public JSONObject __dbMap, __dbItems, __dbGrid;

	boolean __first = true;
	/**
	 * Set when a click finds nothing; the next onDraw then clears the universe, shape and bubble
	 * instead of drawing them.
	 */
	boolean __raz_map = false;
	String id_sel_shape = null;
	String univers_selected = null;

	int __univers_color = Color.parseColor("#99CCFF");
	int __univers_color_shadow = Color.parseColor("#99CCFF");
	int __selected_color = Color.parseColor("#3399FF");
	bubble my_buble = new bubble();

	/**
	 * Baseline density; legend sizes scale by canvas density divided by this value.
	 */
	private float __dpi = 240;
	private int legend_txt = 25;
	private String __legend[][] = null;
	// The view.
	MapSurfaceView __this = this;

	public MapSurfaceView(Activity context) {
		super(context);
	}

	/**
	 * Builds a javascript: URL calling jQuery Mobile's changePage to page "#_88", passing the
	 * selected shape id and universe.
	 */
	String getJSURLResult() {
		String js = "javascript:$.mobile.changePage(\"#_88\", \"none\", false, null, {id:'"
				+ id_sel_shape + "', univers:'" + univers_selected + "'});";
		return js;
	}

	// Layout .
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only on the first layout: it centres on a preselected shape if one is set,
		// otherwise on the default map centre.
		if (__first) {
			__first = false;
			if (id_sel_shape != null) {
				try {
					center_to_shape(id_sel_shape);
				} catch (JSONException e) {

				}
			} else
				setCenterMap();
		}
	}

	public void setLegend(String[][] legend) {
		__legend = legend;
	}

	@Override
	protected void onClick() {
		boolean __cont = true;
		try {
			// A hit inside the visible bubble ends the activity, with the result URL attached only
			// when both a shape and its universe are known. Any other click goes to item lookup.
			if (my_buble.isDisplay()) {
				if (my_buble.isInside(__map_x, __map_y)) {
					my_buble.isClicked = true;
					__cont = false;
					if (id_sel_shape != null && univers_selected != null) {
						Intent i = context.getIntent();
						i.putExtra("url", getJSURLResult());
						context.setResult(Activity.RESULT_OK, i);
					}
					context.finish();
				} else
					my_buble.isClicked = false;
			}
			if (__cont)
				try {
					clickOnItem(__map_x, __map_y);
				} catch (JSONException ex) {
					// A missing cell or item marks the map for clearing; every other exception is
					// swallowed.
					__raz_map = true;
				}
		} catch (Exception e) {

		}
	}

	// Find the clicked entity and select it if it exists.
	public boolean clickOnItem(int map_x, int map_y) throws JSONException {
		// Selection is reset first, so a miss leaves no id, universe or info behind.
		shape_info = null;
		id_sel_shape = null;
		univers_selected = null;
		int // Define in which area we WERE.
		__areaX = (int) Math.floor(map_x / CELL_DIM), __areaY = (int) Math
				.floor(map_y / CELL_DIM);
		String __area_id = __areaX + "_" + __areaY;
		try {
			if (__dbGrid.has(__area_id)) {
				// Now we got a valid area id .
				// All right, check all entities id and define whether user
				// clicked on one.
				JSONArray __resA = __dbGrid.getJSONArray(__area_id);
				// Both branches keep the first shape containing the point, and both throw when a
				// listed id has no entry in __dbItems.
				if (__resA.length() == 1) {
					String __item = String.valueOf(__resA.getInt(0));
					if (__dbItems.has(__item)) {
						JSONObject item = __dbItems.getJSONObject(__item);
						if (shape_clicked(item, map_x, map_y)) {
							id_sel_shape = __item;
							shape_selected = item;
						}
					} else
						throw new JSONException("No such cell ..." + __item);
				} else

					for (int __i = 0; __i < __resA.length(); ++__i) {
						String __item = String.valueOf(__resA.getInt(__i));
						if (__dbItems.has(__item)) {
							JSONObject item = __dbItems.getJSONObject(__item);
							if (shape_clicked(item, map_x, map_y)) {
								id_sel_shape = __item;
								shape_selected = item;
								break;
							}
						} else
							throw new JSONException("No such cell ..." + __item);
					}
				if (id_sel_shape != null) {
					// Retrieve the cell's infos.
					JSONArray __nameUnivs = __dbMap.names();
					// The inner loop scans one universe's ids. The outer loop stops at the first
					// universe containing the selected id, which becomes univers_selected.
					for (int __i = 0; __i < __nameUnivs.length(); ++__i) {
						String __univ = __nameUnivs.getString(__i);
						JSONObject __univs = __dbMap.getJSONObject(__univ);
						JSONArray __idsUnivs = __univs.names();
						for (int __j = 0; __j < __idsUnivs.length(); ++__j) {
							String __id = __idsUnivs.getString(__j);
							if (id_sel_shape.equals(__id)) {
								shape_info = __univs.getJSONObject(__id);
								univers_selected = __univ;
							}
						}
						if (shape_info != null)
							break;
					}
					// Centres on the click point rather than the shape centre; the bubble is
					// anchored there too.
					centerToPoint(new PointF(map_x, map_y));
				} else
					__raz_map = true;
				// Redraws in both outcomes; onDraw either paints the selection or, with __raz_map,
				// clears it.
				invalidate(); // Redraw __map;
			} else
				throw new JSONException("No such area ..." + __area_id);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		// Returns true whenever no exception is thrown, whether or not a shape was hit.
		return true;
	}

	// Calculate polygon's area.
	private float shape_area(JSONArray points) throws JSONException {
		float area = 0.0f;
		int nbpoints = points.length();
		int j = nbpoints - 1;
		PointF p1 = new PointF(0, 0), p2 = new PointF(0, 0);
		for (int k = 0; k < nbpoints; j = k++) {
			p1.x = points.getJSONArray(k).getLong(0);
			p1.y = points.getJSONArray(k).getLong(1);
			p2.x = points.getJSONArray(j).getLong(0);
			p2.y = points.getJSONArray(j).getLong(1);
			area += p1.x * p2.y;
			area -= p1.y * p2.x;
		}
		area /= 2.0f;
		return area;
	}

	// Calculate the shape's gravity center.
	PointF shape_center(JSONArray points) throws JSONException {
		PointF p = new PointF();
		PointF p1 = new PointF(0, 0), p2 = new PointF(0, 0);
		int nbpoints = points.length();
		int j = nbpoints - 1;
		for (int k = 0; k < points.length(); j = k++) {
			p1.x = points.getJSONArray(k).getLong(0);
			p1.y = points.getJSONArray(k).getLong(1);
			p2.x = points.getJSONArray(j).getLong(0);
			p2.y = points.getJSONArray(j).getLong(1);
			float f = p1.x * p2.y - p2.x * p1.y;
			p.x += (p1.x + p2.x) * f;
			p.y += (p1.y + p2.y) * f;
		}
		float f = shape_area(points) * 6.0f;
		p.x /= f;
		p.y /= f;
		return p;
	}

	// Select the given shape and simulate a click on its center.
	public void center_to_shape(String shid) throws JSONException {
		JSONObject sh = __dbItems.getJSONObject(shid);
		shape_selected = sh;
		PointF p = shape_center(shape_selected.getJSONArray("points"));
		__map_x = (int) p.x;
		__map_y = (int) p.y;
		onClick();
	}

	// Define whether the given map point lies inside the shape.
	// Used for user's event : find the map's clicked cell form.
	private boolean shape_clicked(JSONObject shape, int map_x, int map_y)
			throws JSONException {
		// Shapes without "points" raise JSONException, which ends the lookup in clickOnItem.
		if (shape.has("points"))
			return pnpoly(shape.getJSONArray("points"), map_x, map_y);
		throw new JSONException("No such point ...");
	}

	// Shape method.
	// Define whether the clicked point is in the retrieved shape.
	private boolean pnpoly(JSONArray poly, int x, int y) throws JSONException {
		int npol = poly.length();
		boolean c = false;
		int j = npol - 1;
		for (int k = 0; k < npol; j = k++)
			if (((getJSON2DVal(poly, k, 1) <= y && y < getJSON2DVal(
					poly, j, 1)) || (getJSON2DVal(poly,
					j, 1) <= y && y < getJSON2DVal(poly, k, 1)))
					&& (x < (getJSON2DVal(poly, j, 0) - getJSON2DVal(
							poly, k, 0))
							* (y - getJSON2DVal(poly, k, 1))
							/ (getJSON2DVal(poly, j, 1) - getJSON2DVal(
									poly, k, 1))
							+ getJSON2DVal(poly, k, 0)))
				if (!c)
					c = true;
				else
					c = false;
		return c;
	}

	private float getJSON2DVal(JSONArray poly, int i, int j)
			throws JSONException {
		return (float) poly.getJSONArray(i).getDouble(j);
	}

	public void setDatabase(JSONObject map, JSONObject items, JSONObject grid) {
		__dbMap = map;
		__dbItems = items;
		__dbGrid = grid;
	}

	/**
	 * A parse failure prints the trace. Objects parsed before it keep their new values and later
	 * ones keep their old values.
	 */
	public void setDatabase(String map, String items, String grid) {
		try {
			__dbMap = new JSONObject(map);
			__dbItems = new JSONObject(items);
			__dbGrid = new JSONObject(grid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMaxZoom(float x) {
		maxScale = x;
	}

	// Drawing method called by __this.invalidate
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Interaction flags are cleared after every draw, so a clear request lasts exactly one
		// frame.
		if (!__raz_map)
			drawAction(canvas); // Redraw cell's form.
		else {
			univers_selected = null;
			shape_selected = null;
			my_buble.raz();
		}
		drawLegend(canvas);
		__raz_map = false;
		__scroll = false;
		__zoom = false;
	}

	private void drawLegend(Canvas canvas) {
		if (__legend != null) {
			int legend_txt = this.legend_txt;
			int f_col = 30;
			int __border = 10;
			// At canvas density 480 the ratio is 2, giving text size 50 and 60-pixel swatches.
			float ratio = canvas.getDensity() / __dpi;
			int txt_size = (int) ((float) this.legend_txt * ratio);
			f_col = (int) ((float) f_col * ratio);
			// restore() pops the last save() on this canvas, so the legend is drawn with the
			// matrix in effect before it, not the map's.
			canvas.restore();
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(txt_size);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setAlpha(255);
			Rect __rec = new Rect();
			// Each row is {colour string, label}. The first label sets the row height before the
			// loop, so the legend needs at least one row.
			paint.getTextBounds(__legend[0][1], 0, __legend[0][1].length(),
					__rec);
			int __t = __rec.height();
			int _mx = Math.max(f_col, __t);
			// Row i is centred at __c + i*__step. With ratio 1, a swatch of 30 and shorter text,
			// rows start at y 10 and repeat every 40.
			int __c = __border + _mx / 2;
			int __step = _mx + __border;
			int __mw = __rec.width();
			for (int i = 0; i < __legend.length; ++i) {
				paint.getTextBounds(__legend[i][1], 0, __legend[i][1].length(),
						__rec);
				if (__mw < __rec.width())
					__mw = __rec.width();
				paint.setColor(Color.parseColor(__legend[i][0]));
				canvas.drawRect(__border, __c - f_col / 2 + i * __step,
						__border + f_col, f_col / 2 + __c + i * __step, paint);
				canvas.drawText(__legend[i][1], f_col + 20, __t / 2 + __c + i
						* __step, paint);
			}
		}
	}

	// Redraw selected entities.
	private void drawAction(Canvas canvas) {
		try {

			// Order sets stacking: universe fill first, selected outline above it, bubble on top.
			myapp_highlight_univers(canvas); // Change the selected entity color.

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(__selected_color);
			paint.setStrokeWidth(5.0f);
			paint.setShadowLayer(5f, 2f, 2f, __selected_color);

			myapp_highlight_cell(canvas, shape_selected, paint); // Highlight
																	// the
																	// selected
																	// shape .
			myapp_draw_bubble(canvas, shape_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Highlight color universe entity .
	private void myapp_highlight_univers(Canvas canvas) throws JSONException {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(__univers_color);
		// Alpha is set after setColor because setColor replaces the alpha with the colour's own.
		paint.setAlpha(150);
		myapp_highlight_univers(canvas, null, paint); // Call function
														// myapp_highlight_univers
	}

	// Highlight every cell of the given universe (defaults to the selected one).
	private void myapp_highlight_univers(Canvas ctx, String univers, Paint paint)
			throws JSONException {
		JSONObject __univs;
		String __id;

		// A null universe means the selected one; with none selected nothing is drawn, and ids
		// absent from __dbItems are skipped.
		if (univers == null)
			univers = univers_selected;
		if (univers != null) {
			__univs = __dbMap.getJSONObject(univers);
			JSONArray __idsUnivs = __univs.names();
			for (int __j = 0; __j < __idsUnivs.length(); ++__j) {
				__id = __idsUnivs.getString(__j);
				if (__dbItems.has(__id)) {
					JSONObject item = __dbItems.getJSONObject(__id);
					myapp_highlight_cell(ctx, item, paint);
				}
			}
		}
	}

	// Draw the cell's shape with the given paint.
	private void myapp_highlight_cell(Canvas ctx, JSONObject data, Paint paint) {
		if (data != null) {
			if (data.has("type")) {
				try {
					String type = data.getString("type");
					// "polygon" and "rect" are both drawn as a closed path through their points;
					// other or missing types draw nothing.
					if (type.equals("polygon")) {
						try {
							Path polygon = drawPolygon(data.getJSONArray("points"));
							ctx.drawPath(polygon, paint);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (type.equals("rect"))
						try {
							Path polygon = drawPolygon(data.getJSONArray("points"));
							ctx.drawPath(polygon, paint);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// Build a closed path through the given points.
	private Path drawPolygon(JSONArray points) throws JSONException {
		Path __poly = new Path();
		// An empty points array throws here; close() joins the last point back to the first.
		JSONArray __pt = points.getJSONArray(0);
		__poly.moveTo((float) __pt.getDouble(0), (float) __pt.getDouble(1));
		for (int __j = 1; __j < points.length(); ++__j) {
			__pt = points.getJSONArray(__j);
			__poly.lineTo((float) __pt.getDouble(0), (float) __pt.getDouble(1));
		}
		__poly.close();
		return __poly;
	}

	// For user's event -bubble title.
	private void myapp_draw_bubble(Canvas canvas, JSONObject data) {
		// Sizes shrink in map units as saveScale grows: at saveScale 2 the factor is 1, giving
		// text sizes 25 and 20 and padding 20.
		float __bubbleFactor = 2.0f / saveScale;
		int mx_size = 25;
		int min_size = 20;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setShadowLayer(5f, 3f, 3f, 0xFF555555);

		// Center evaluation.
		Point __pos;
		// A clicked bubble keeps its old anchor; otherwise the current click point becomes the
		// anchor.
		if (my_buble.isClicked)
			__pos = my_buble.getOrigin();
		else {
			__pos = new Point(__map_x, __map_y);
			my_buble.setOrigin(__map_x, __map_y);
		}
		boolean __draw = true;
		String __lbl1 = null;
		String __lbl2 = null;
		float __tW1 = 0;
		float __tW2 = 0;
		try {
			// Missing data, labels "2" or "3" make the bubble skip drawing and leave its last hit
			// box unchanged.
			JSONObject __labels = data.getJSONObject("label");
			__lbl1 = __labels.getString("2");
			__lbl2 = __labels.getString("3");

			paint.setTextSize(mx_size * __bubbleFactor);
			__tW1 = paint.measureText(__lbl1);
			paint.setTextSize(min_size * __bubbleFactor);
			__tW2 = paint.measureText(__lbl2);
		} catch (Exception e) {
			__draw = false;
		}
		if (__draw) {
			// --- Path creation ---
			float padding = 20 * __bubbleFactor;
			float __max_length = Math.max(__tW1, __tW2);

			// With factor 1 and label widths 100 and 80, w is 140 and h is 80, so the box spans
			// (x-70, y-100) to (x+70, y-20) above a tail ending at the anchor.
			float w = __max_length + padding + 20;
			float h = padding * 4;

			Path __ctx = new Path();

			__ctx.moveTo(__pos.x, __pos.y);
			__ctx.lineTo(__pos.x - padding / 2, __pos.y - padding);
			// Records the box that onClick tests with isInside and marks the bubble as displayed.
			my_buble.setDisplayParam((int) (__pos.x - w / 2), (int) (__pos.y
					- h - padding), (int) w, (int) h);
			__ctx.quadTo(__pos.x - w / 2, __pos.y - padding, __pos.x - (w / 2),
					__pos.y - (h / 2) - padding);
			__ctx.quadTo(__pos.x - (w / 2), __pos.y - h - padding, __pos.x,
					__pos.y - h - padding);
			__ctx.quadTo(__pos.x + (w / 2), __pos.y - h - padding, __pos.x
					+ (w / 2), __pos.y - (h / 2) - padding);
			__ctx.quadTo(__pos.x + (w / 2), __pos.y - padding, __pos.x,
					__pos.y - padding);
			__ctx.close();
			// --- Display path and text. ---
			canvas.drawPath(__ctx, paint);
			paint.reset();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTextSize(mx_size * __bubbleFactor);
			paint.setFakeBoldText(true);
			// The title baseline sits at y minus three paddings and the subtitle at two, both
			// centred on the anchor.
			canvas
					.drawText(__lbl1, __pos.x - __tW1 / 2, __pos.y - padding
							* 3, paint);
			paint.setTextSize(min_size * __bubbleFactor);
			paint.setColor(Color.LTGRAY);
			paint.setFakeBoldText(false);
			canvas
					.drawText(__lbl2, __pos.x - __tW2 / 2, __pos.y - padding
							* 2, paint);
		}
	}

	// Class bubble __record for center view.
	class bubble {
		/**
		 * Stores the bubble's anchor, its on-screen box and whether a tap landed inside it.
		 */
		public Point origin = new Point(0, 0);
		private boolean isDisplay = false;
		public boolean isClicked = false;
		public int x = 0;
		public int y = 0;
		public int w = 0;
		public int h = 0;

		public void setOrigin(int x, int y) {
			this.origin.x = x;
			this.origin.y = y;
		}

		public Point getOrigin() {
			return this.origin;
		}

		public void setDisplayParam(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			isDisplay = true;
		}

		/**
		 * Resets the bubble to hidden and unclicked and replaces the origin Point rather than
		 * mutating it.
		 */
		public void raz() {
			this.x = 0;
			this.y = 0;
			this.w = 0;
			this.h = 0;
			this.origin = new Point(0, 0);
			isDisplay = false;
			isClicked = false;
		}

		public void hide() {
			isDisplay = false;
		}

		public boolean isDisplay() {
			return this.isDisplay;
		}

		/**
		 * Strict bounds, so a tap exactly on the box edge counts as outside.
		 */
		public boolean isInside(int x, int y) {
			return x > this.x && x < (this.x + this.w) && y > this.y
					&& y < (this.y + this.h);
		}
	}
}
