/*
 * Setup order matters: the constructor decodes the image and centres on it, and buildNavigateMap
 * puts a MapView, with any pop view set earlier, into a FrameLayout inside the container.
 * Positions take one path: toMap interpolates between the corner points, toScreen offsets from the
 * centre, multiplies by scale and adds half the view, and markerRect places the marker box;
 * drawing, hit tests and the pop view all use it. m_centerX and m_centerY are the shared state
 * that drags, zoom changes and setCenter move, and clamp keeps them inside the map once the view
 * has a size.
 */
package com.norlador.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A map drawn from an image in assets whose left-top and right-bottom corners lie at two known
 * GeoPoints. It shows the image at a zoom level (the largest is the image's own size, each level
 * below halves it) around a centre that stays inside the map, draws the overlay markers at their
 * GeoPoints, pans by drag, and tells its listener when a marker, or anything else, is tapped; the
 * pop view then stands over the tapped marker.
 */
public class ImageNavigateMapManager {

	// where on the marker its GeoPoint lies, by origin type: 0 left-top, 1 centre, 2 left-bottom,
	// 3 bottom-centre
	private static final float[] ORIGIN_X = { 0f, 0.5f, 0f, 0.5f };
	private static final float[] ORIGIN_Y = { 0f, 0.5f, 1f, 1f };

	private Context m_context;
	private Bitmap m_map;
	private GeoPoint m_leftTop, m_rightBottom;
	private final List<OverlayItem> m_items = new ArrayList<OverlayItem>();
	/**
	 * Marker size is in view pixels and does not change with zoom; m_originType indexes ORIGIN_X
	 * and ORIGIN_Y, so only 0 to 3 are valid.
	 */
	private int m_overlayWidth = 24, m_overlayHeight = 33, m_originType;
	private onTapOverlayListener m_listener;
	/**
	 * Added to the frame by buildNavigateMap or by setPopView, whichever runs once the frame can
	 * take it; its content is left to the tap listener.
	 */
	private View m_popView;
	/**
	 * The marker last tapped, or null after a tap on the bare map; placePopView follows it on
	 * every redraw request.
	 */
	private OverlayItem m_popItem;
	/**
	 * Level m_maxZoom shows the image at 1:1; with a maximum of 3, level 1 draws it at a quarter.
	 */
	private int m_maxZoom = 3, m_zoom = 3;
	// the centre of the view, in pixels of the map image
	private float m_centerX, m_centerY;
	private OverlayItem m_myPosition;
	/**
	 * The my-position marker has its own origin and size, 40 by 40 and centred by default.
	 */
	private int m_myOriginType = 1, m_myWidth = 40, m_myHeight = 40;
	private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private FrameLayout m_frame;
	private MapView m_view;

	public ImageNavigateMapManager(Context context, String assetImage, GeoPoint leftTop, GeoPoint rightBottom) {
		m_context = context;
		m_leftTop = leftTop;
		m_rightBottom = rightBottom;
		try {
			InputStream in = context.getAssets().open(assetImage);
			// When the asset cannot be read the bitmap stays null, the map sizes read as 0 and
			// onDraw draws nothing.
			m_map = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Starts at the image centre; clamped again once the view knows its size.
		m_centerX = mapWidth() / 2f;
		m_centerY = mapHeight() / 2f;
	}

	public void buildNavigateMap(LinearLayout container) {
		m_frame = new FrameLayout(m_context);
		m_view = new MapView(m_context);
		m_frame.addView(m_view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (m_popView != null) {
			m_frame.addView(m_popView);
		}
		container.addView(m_frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addOverlayItem(OverlayItem item) {
		m_items.add(item);
		invalidate();
	}

	public void setOverlaySize(int width, int height) {
		m_overlayWidth = width;
		m_overlayHeight = height;
	}

	public void setOverlayOriginType(int type) {
		m_originType = type;
	}

	public void setTapOverlayListener(onTapOverlayListener listener) {
		m_listener = listener;
	}

	public void setPopView(View popView) {
		m_popView = popView;
		if (m_frame != null) {
			// Only added when the frame already exists; a view set before the build is added by
			// buildNavigateMap instead.
			m_frame.addView(popView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setMaxZoomLevel(int level) {
		m_maxZoom = level;
		// Re-applies the current level so it stays within the new maximum.
		setZoomLevel(m_zoom);
	}

	public void setZoomLevel(int level) {
		// Kept within 1..m_maxZoom: level 5 with a maximum of 3 becomes 3, and level 0 becomes 1;
		// setCenter then re-clamps, since the view covers a different amount of map at the new
		// scale.
		m_zoom = Math.max(1, Math.min(level, m_maxZoom));
		setCenter(null);
	}

	/** Centres the view on the point, as near as the map's edges allow; null keeps the centre. */
	public void setCenter(GeoPoint point) {
		if (point != null) {
			PointF p = toMap(point);
			m_centerX = p.x;
			m_centerY = p.y;
		}
		// Before the view is measured its sizes read as 0, so the clamp only keeps the centre on
		// the image.
		m_centerX = clamp(m_centerX, mapWidth(), viewWidth());
		m_centerY = clamp(m_centerY, mapHeight(), viewHeight());
		invalidate();
	}

	public void setMyPositionOverlaySize(int originType, int width, int height) {
		m_myOriginType = originType;
		m_myWidth = width;
		m_myHeight = height;
	}

	public void setMyPositionTextStyle(float textSize, int color) {
		m_textPaint.setTextSize(textSize);
		m_textPaint.setColor(color);
	}

	public void setMyPositionOverlay(OverlayItem item) {
		m_myPosition = item;
		invalidate();
	}

	public void release() {
		if (m_map != null) {
			m_map.recycle();
			m_map = null;
		}
	}

	float scale() {
		// 1 / 2^(max - zoom): a maximum of 3 at zoom 1 gives 1/4.
		return 1f / (1 << (m_maxZoom - m_zoom));
	}

	/** The point in pixels of the map image. */
	PointF toMap(GeoPoint p) {
		// Fraction of the way from the left corner to the right: with leftTop at 120000000,
		// rightBottom at 120010000 and the point at 120002500 it is 0.25, which on an image 2000
		// px wide gives x = 500; latitude works the same, and points outside the corners give
		// fractions below 0 or above 1.
		float fx = (p.getLongitudeE6() - m_leftTop.getLongitudeE6()) / (float) (m_rightBottom.getLongitudeE6() - m_leftTop.getLongitudeE6());
		float fy = (p.getLatitudeE6() - m_leftTop.getLatitudeE6()) / (float) (m_rightBottom.getLatitudeE6() - m_leftTop.getLatitudeE6());
		return new PointF(fx * mapWidth(), fy * mapHeight());
	}

	/** The point in pixels of the view, at the current zoom level and centre. */
	PointF toScreen(GeoPoint p) {
		PointF m = toMap(p);
		int w = m_view == null ? 0 : m_view.getWidth(), h = m_view == null ? 0 : m_view.getHeight();
		// Example at scale 1/4 with the centre at x 1000 in a 400 px wide view: map x 1200 gives
		// (1200 - 1000) / 4 + 200 = 250.
		return new PointF((m.x - m_centerX) * scale() + w / 2f, (m.y - m_centerY) * scale() + h / 2f);
	}

	Rect markerRect(GeoPoint p, int originType, int width, int height) {
		PointF s = toScreen(p);
		// With origin 3 (bottom centre), a 24 by 33 marker at screen point (250, 300) gives left
		// 238 and top 267.
		int left = Math.round(s.x - ORIGIN_X[originType] * width);
		int top = Math.round(s.y - ORIGIN_Y[originType] * height);
		return new Rect(left, top, left + width, top + height);
	}

	/** The topmost marker under the view's point, or null. */
	OverlayItem hitTest(float x, float y) {
		// Walks back from the last item added, which is drawn on top, so overlapping markers hit
		// the visible one.
		for (int i = m_items.size() - 1; i >= 0; i--) {
			OverlayItem item = m_items.get(i);
			// Items without a point are never drawn and so can never be hit.
			if (item.point != null && markerRect(item.point, m_originType, m_overlayWidth, m_overlayHeight).contains((int) x, (int) y)) {
				return item;
			}
		}
		return null;
	}

	private void onTap(float x, float y) {
		m_popItem = hitTest(x, y);
		if (m_listener != null) {
			if (m_popItem != null) {
				// The pop view is passed for the listener to fill or show, and is null when none
				// was set.
				m_listener.onTapOn(m_context, m_popView, m_popItem.data);
			} else {
				m_listener.onTapOff(m_context, m_popView);
			}
		}
		// Runs after the listener; after a tap on the bare map m_popItem is null and the pop view
		// keeps its last position.
		placePopView();
	}

	/** Stands the pop view's bottom centre on the top centre of the tapped marker. */
	private void placePopView() {
		if (m_popView == null || m_popItem == null) {
			return;
		}
		Rect r = markerRect(m_popItem.point, m_originType, m_overlayWidth, m_overlayHeight);
		// Uses the measured size from the last layout pass.
		m_popView.setX(r.centerX() - m_popView.getMeasuredWidth() / 2f);
		m_popView.setY(r.top - m_popView.getMeasuredHeight());
	}

	private static float clamp(float center, int mapSize, float viewSize) {
		float half = viewSize / 2f;
		// A map no larger than the view is centred: a 300 px map in a 400 px view gives 150.
		if (mapSize <= 2 * half) {
			return mapSize / 2f;
		}
		// Otherwise the centre stays half a view from each edge: with a 2000 px map and a 400 px
		// view, a centre of 50 becomes 200 and one of 1900 becomes 1800.
		return Math.max(half, Math.min(center, mapSize - half));
	}

	private int mapWidth() {
		return m_map == null ? 0 : m_map.getWidth();
	}

	private int mapHeight() {
		return m_map == null ? 0 : m_map.getHeight();
	}

	// the view's size measured in map pixels
	private float viewWidth() {
		// At scale 1/4 a view 400 px wide covers 1600 map pixels.
		return m_view == null ? 0 : m_view.getWidth() / scale();
	}

	private float viewHeight() {
		return m_view == null ? 0 : m_view.getHeight() / scale();
	}

	private void invalidate() {
		if (m_view != null) {
			m_view.invalidate();
		}
		// Every redraw request also moves the pop view, so it follows pans and zoom changes.
		placePopView();
	}

	private class MapView extends View {

		/**
		 * Movement shorter than this from the down point still counts as a tap.
		 */
		private final int touchSlop;
		private float downX, downY, lastX, lastY;
		private boolean dragging;

		MapView(Context context) {
			super(context);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Re-clamps the centre now that the view has a real size.
			setCenter(null);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (m_map == null) {
				return;
			}
			canvas.save();
			// Translating before scaling puts map pixel (m_centerX, m_centerY) at the view's
			// centre, the same mapping as toScreen.
			canvas.translate(getWidth() / 2f - m_centerX * scale(), getHeight() / 2f - m_centerY * scale());
			canvas.scale(scale(), scale());
			canvas.drawBitmap(m_map, 0, 0, null);
			canvas.restore();
			// Markers are drawn after restore, in view pixels, so their size stays the same at
			// every zoom level.
			for (OverlayItem item : m_items) {
				if (item.point != null) {
					item.marker.setBounds(markerRect(item.point, m_originType, m_overlayWidth, m_overlayHeight));
					item.marker.draw(canvas);
				}
			}
			if (m_myPosition != null && m_myPosition.point != null) {
				Rect r = markerRect(m_myPosition.point, m_myOriginType, m_myWidth, m_myHeight);
				m_myPosition.marker.setBounds(r);
				m_myPosition.marker.draw(canvas);
				// The title's baseline sits one text size below the marker's bottom edge, starting
				// at its left edge.
				canvas.drawText(m_myPosition.title, r.left, r.bottom + m_textPaint.getTextSize(), m_textPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger leaves the slop circle the gesture stays a drag until the next
				// down, even if the finger comes back.
				if (Math.hypot(x - downX, y - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// Dividing by scale turns view pixels into map pixels, and subtracting makes
					// the map follow the finger: at scale 1/4 a 10 px move to the right shifts the
					// centre 40 map pixels left.
					m_centerX -= (x - lastX) / scale();
					m_centerY -= (y - lastY) / scale();
					lastX = x;
					lastY = y;
					setCenter(null);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					// Only a gesture that never became a drag counts as a tap.
					onTap(x, y);
				}
				break;
			}
			// Always consumes the event, so the move and up events of the gesture keep coming to
			// this view.
			return true;
		}
	}
}
