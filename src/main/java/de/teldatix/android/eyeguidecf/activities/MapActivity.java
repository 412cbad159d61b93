/*
 * Shows a hall map image inside a zoomable WebView, optionally overlaid with a path to a stand or
 * a circle around it. initializeUI reads the hall id, stand id and manual-location flag from the
 * intent data URI and sets up the views. preLoadData reads the map image size and the paths from
 * PublicDbDAO, then computes a fit-to-width scale, zoom limits and an HTML page.
 * notifyPreLoadFinish applies that scale and loads the page. Each later step reads fields set by
 * the earlier ones, so they depend on being called in that order.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.views.EyeGuideZoomView;

import java.io.File;

/**
 * eyeGuide CF magnifiable map view utilizing webview
 */
public class MapActivity extends EyeGuideCFActivity implements View.OnClickListener {

	protected EyeGuideZoomView zoomView;
	protected String hallId;
	private String standId;
	/**
	 * The fit-to-width scale as a whole percentage. For example, a 720-pixel view and a
	 * 1000-pixel-wide map give 72.
	 */
	private int newScale;

	private String header;
	private String style;
	private String data;
	private Button homeButton;

	/**
	 * This paint is handed to zoomView in initializeUI. preLoadData then restyles the same object
	 * for the circle case.
	 */
	private Paint pathPaint = new Paint();

	boolean isManualLocalized = false;

	@Override
	protected boolean preloadsData() {
		return true;
	}

	@Override
	protected boolean usesLoadDialog() {
		return true;
	}

	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.hall_plan);

		zoomView = (EyeGuideZoomView) findViewById(R.id.hall_zv);
		zoomView.getSettings().setBuiltInZoomControls(true);
		zoomView.getSettings().setSupportZoom(true);
		zoomView.getSettings().setUseWideViewPort(true);
		zoomView.getSettings().setLoadWithOverviewMode(true);
		Intent intent = getIntent();
		hallId = intent.getData().getQueryParameter(EyeGuideCFApp.i().URI_PARAM_ID);
		standId = intent.getData().getQueryParameter(EyeGuideCFApp.i().URI_PARAM_STAND_ID);
		String isManualLoc = intent.getData().getQueryParameter(EyeGuideCFApp.i().URI_PARAM_LOCATION_STAND);
		// Any non-empty value of the location parameter counts as manual localization.
		isManualLocalized = !TextUtils.isEmpty(isManualLoc);

		pathPaint.setColor(Color.RED);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(5);
		pathPaint.setAlpha(192);
		zoomView.setPathPaint(pathPaint);
		
		homeButton = (Button) findViewById(R.id.home_button);
		homeButton.setOnClickListener(this);
	}

	@Override
	protected void preLoadData() throws Exception {
		// Runs only while the map paths are unset. Otherwise the HTML fields already built on this
		// instance are reused.
		if (zoomView.getMapPaths() == null) {
			String mapName = PublicDbDAO.INSTANCE.getMapNameByMapId(hallId);
			File mapFile = SDCard.INSTANCE.getMapFile(getMapBitmapName(mapName));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// allocates no bitmap.
			opts.inJustDecodeBounds = true;
			// A stand id without the manual flag draws the route to the stand. With the flag, a
			// translucent red circle is drawn instead. Without a stand id, only the map paths are
			// drawn.
			if (!TextUtils.isEmpty(standId) && !isManualLocalized) {
				// Draw stand path
				zoomView.setPaths(PublicDbDAO.INSTANCE.getPathByStandId(standId));
			} else if (!TextUtils.isEmpty(standId) && isManualLocalized) {
				// Draw circle
				pathPaint.setARGB(128, 255, 50, 50);
				pathPaint.setStyle(Paint.Style.STROKE);
				pathPaint.setStrokeWidth(5);
				pathPaint.setAntiAlias(true);
				zoomView.setPaths(PublicDbDAO.INSTANCE.getCircleForStandId(standId));
			}
			BitmapFactory.decodeFile(mapFile.getAbsolutePath(), opts);
			zoomView.setMapPaths(PublicDbDAO.INSTANCE.getPathsForMap(hallId));
			newScale = getFitWidthScaleFactor(opts.outWidth, opts.outHeight, zoomView.getWidth(), zoomView.getHeight());

			Log.d("eyeGuideCF", "MapActivity preLoadData newScale " + newScale);

			zoomView.setImageHeightWidth(opts.outHeight, opts.outWidth);
			Log.d("eyeGuideCF", "MapActivity preLoadData File URI " + mapFile.toURI().toString());
			Log.d("eyeGuideCF", "MapActivity preLoadData File URL " + mapFile.toURI().toURL().toString());

			String url = mapFile.toURI().toURL().toString();

			// For a scale of 72, minVal is 0.71 and the minimum factor is 0.72. The maximum is
			// 0.72 × 1.25^12, which is about 10.48.
			double minPercent = Math.ceil(newScale) - 1;
			double minVal = minPercent / 100;

			double zoomSpan = Math.pow(1.25, 12);
			double maxVal = (0.01 + minVal) * zoomSpan;

			// The HTML body is sized to the view size divided by the scale fraction. For example,
			// a 720 by 1100 view at scale 72 gives roughly 1000 by 1527.
			int desiredHeight = (int) (zoomView.getHeight() * (1 / (newScale * 0.01f)));
			int desiredWidth = (int) (zoomView.getWidth() * (1 / (newScale * 0.01f)));

			zoomView.setMinMaxScaleFactor((float) (0.01 + minVal), (float) maxVal);

			url = url.replace("file:", "file:/");

			header = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
			style = "<style type=\"text/css\">" + "html, body, table { height: " + desiredHeight + "; " + "width: "
					+ desiredWidth + "; border:0; padding:0; margin:0; " + "}" + "</style>";
			// The viewport limits reuse minVal and maxVal. The image fills the full width of the
			// table, whose size the style sets.
			data = "<html><head><meta name=\"viewport\" content=\"minimum-scale = " + minVal
					+ ", maximum-scale = " + maxVal
					+ ", target-densitydpi=device-dpi \"/></head><body><table><tr><td valign=\"center\"><div align=\"left\"><img src=\"" + url
					+ "\" alt=\"MapActivity\" width=\"100%\"/></div></td></tr></table></body></html>";

			Log.d("eyeGuideCF", "MapActivity preLoadData header " + header);
			Log.d("eyeGuideCF", "MapActivity preLoadData style " + style);
			Log.d("eyeGuideCF", "MapActivity preLoadData data " + data);
		}
	}

	@Override
	protected void notifyPreLoadFinish() {
		// setInitialScale takes a percentage, which matches how newScale is expressed.
		zoomView.setInitialScale(newScale);
		zoomView.loadDataWithBaseURL("test", style + data, "text/html", "utf-8", null);
		Log.d("eyeGuideCF", "MapActivity preLoadData scale " + zoomView.getScale());
	}

	/**
	 * Dots become underscores, the name is lowercased and "-1000.png" is appended. For example,
	 * "Hall.A" becomes "hall_a-1000.png".
	 */
	private String getMapBitmapName(String mapName) {
		StringBuilder mapBitmapName = new StringBuilder(mapName.replace(".", "_").toLowerCase());
		mapBitmapName.append("-");
		mapBitmapName.append("1000");
		mapBitmapName.append('.');
		mapBitmapName.append("png");
		return mapBitmapName.toString();
	}

	/**
	 * Returns viewWidth divided by pictureWidth, times 100, truncated to an int. The heights are
	 * not used in the result.
	 */
	private int getFitWidthScaleFactor(int pictureWidth, int pictureHeight, int viewWidth, int viewHeight) {
		Log.d("eyeGuideCF", "MapActivity getFitWidthScaleFactor viewWidth " + viewWidth);
		Log.d("eyeGuideCF", "MapActivity getFitWidthScaleFactor viewHeight " + viewHeight);
		Log.d("eyeGuideCF", "MapActivity getFitWidthScaleFactor pictureWidth " + pictureWidth);

		Double scaleFactorWidth = viewWidth * 1.0 / (pictureWidth * 1.0);

		Log.d("eyeGuideCF", "MapActivity getFitWidthScaleFactor scaleFactor " + scaleFactorWidth);
		return (Double.valueOf(scaleFactorWidth * 100)).intValue();
	}

	@Override
	public void onClick(View v) {
		// Only forwards the click to the superclass handler.
		super.onClick(v);
	}

}
