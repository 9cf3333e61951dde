/*
 * Fragment that lets the user choose a chat background from a bundled image grid, a theme colour,
 * a server wallpaper or an album photo, then previews and saves that choice. createView builds the
 * album row and the three-column grid. It extracts the bundled images on a worker thread while
 * waiting, then calls applyWallpaper. The integer selectedType is the shared state:
 * onFragmentCreate reads it from AppConfig, grid clicks and album picks change it, and it is
 * matched against server wallpaper ids. saveWallpaperSettings or copyWallpaperFiles write it back.
 * Server wallpaper downloads go through FileLoader and finish in didReceivedNotification, tracked
 * by the pending fields.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.BitmapDecoder;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.config.AppConfig;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.TextValueCell;
import org.normebex.ui.Cells.GalleryPhotoCell;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.EmptyFolderView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ImagePicker;

public class WallpaperSettings extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private final String name = "WallpapersSetting";
	private RecyclerListView listView;
	private Drawable themeDrawable;
	private ImageView previewImage;
	private ImagePicker picker;
	private File secondaryWallpaperFile;
	private File customWallpaperFile;
	private SharedPreferences prefs;
	/**
	 * Grid position checked by default; position 1 holds the first bundled image file.
	 */
	private static final int DEFAULT_SELECTION = 1;
	/**
	 * selectedType holds one of several values: a code (1000001 plus a grid position, 1000101 for
	 * an album pick, or -1), a server wallpaper id, or a raw ARGB colour from the colour cell.
	 * backgroundColor is the opaque colour saved with it, and is 0 while an image is shown.
	 */
	private int selectedType, backgroundColor;
	private boolean useThemeWallpaper;
	private WallpaperAdapter adapter;
	/**
	 * Grid position of the checked file cell; -1 after an album pick, so no file cell is checked.
	 */
	private int selectedPosition = DEFAULT_SELECTION;
	private EmptyFolderView progressBar;
	private FrameLayout progressContainer;
	private View progressView;
	/**
	 * Server wallpapers in received order, plus an index by id; both are rebuilt together so
	 * applyWallpaper can look up selectedType as an id.
	 */
	private ArrayList<TLRPC.Wallpaper> remoteWallpapers = new ArrayList<TLRPC.Wallpaper>();
	private HashMap<Integer, TLRPC.Wallpaper> wallpapersById = new HashMap<>();

	// Callback for pictures chosen from the album
	ImagePicker.Callback pickerCallback;

	/**
	 * Returns a copy of asset assetDir/assetName kept at the same relative path under the app
	 * cache directory. An existing copy is reused without checking its contents. Otherwise the
	 * asset is decoded as a BitmapDrawable and written with BitmapDecoder.saveToFile. A failure is
	 * logged and yields a File that was never written, which callers store like any other.
	 */
	private File extractAssetWallpaper(String assetDir, String assetName) {
		
		String cachedDir = AndroidUtilities.getCacheDir().getAbsolutePath() + "/" + assetDir;
		File dir = new File(cachedDir);
		if (!dir.exists()) dir.mkdirs();
		
		File file = new File(cachedDir + "/" + assetName);
		if (file.exists()) return file;
		
		AssetManager assetMgr = getActivity().getAssets();
		InputStream is = null;
		try {
			is = assetMgr.open(assetDir + "/" + assetName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Drawable asset = Drawable.createFromStream(is, null);
		try {
			return BitmapDecoder.saveToFile(((BitmapDrawable) asset).getBitmap(), file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			FileLog.e(e);
		} finally {
			// The stream is closed after the save attempt, whether or not the save succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					FileLog.e(e);
				}
			}
		}
		return new File("");
	}
	
	/**
	 * Grid contents keyed by adapter position: 0 holds the theme's chat_wallpaper colour as a
	 * ColorDrawable, and 1 to 11 hold cached image Files.
	 */
	private final HashMap<Integer, Object> wallpaperItems = new HashMap<>();
	
	/**
	 * Fills wallpaperItems with 12 entries; bundled image N goes to position N + 1, which
	 * onItemClick reverses with position - 1. The folder follows the current theme, so under a
	 * dark theme the cells preview the night set. Runs on the worker thread started in createView.
	 */
	private void loadBuiltinWallpapers() {
		wallpaperItems.put(0, new ColorDrawable(Theme.getColor("chat_wallpaper")));
		String prefix = "wall/" + (Theme.isDarkTheme() ? "night" : "day");
		wallpaperItems.put(1, extractAssetWallpaper(prefix, "builtin-wallpaper-0.jpg"));
		wallpaperItems.put(2, extractAssetWallpaper(prefix, "builtin-wallpaper-1.jpg"));
		wallpaperItems.put(3, extractAssetWallpaper(prefix, "builtin-wallpaper-2.jpg"));
		wallpaperItems.put(4, extractAssetWallpaper(prefix, "builtin-wallpaper-3.jpg"));
		wallpaperItems.put(5, extractAssetWallpaper(prefix, "builtin-wallpaper-4.jpg"));
		wallpaperItems.put(6, extractAssetWallpaper(prefix, "builtin-wallpaper-5.jpg"));
		wallpaperItems.put(7, extractAssetWallpaper(prefix, "builtin-wallpaper-6.jpg"));
		wallpaperItems.put(8, extractAssetWallpaper(prefix, "builtin-wallpaper-7.jpg"));
		wallpaperItems.put(9, extractAssetWallpaper(prefix, "builtin-wallpaper-8.jpg"));
		wallpaperItems.put(10, extractAssetWallpaper(prefix, "builtin-wallpaper-9.jpg"));
		wallpaperItems.put(11, extractAssetWallpaper(prefix, "builtin-wallpaper-10.jpg"));
		
	}

	/**
	 * Asks the server for the wallpaper list. On success the response is applied on the UI thread:
	 * both collections are replaced, the grid and preview are refreshed, and the list goes to the
	 * wallpaper manager. An error response changes nothing.
	 */
	private void loadRemoteWallpapers() {
		TLRPC.TL_account_getWallpapers req = new TLRPC.TL_account_getWallpapers();
		int reqId = getConnectionsManager().sendRequest(req, new RequestDelegate() {
			@Override
			public void run(final TLObject response, final TLRPC.RpcError error) {
				if (error == null) {
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							remoteWallpapers.clear();
							TLRPC.TL_account_wallPapers res = (TLRPC.TL_account_wallPapers) response;
							wallpapersById.clear();
							for (Object o : res.objects) {
								TLRPC.Wallpaper w = (TLRPC.Wallpaper) o;
								remoteWallpapers.add(w);
								wallpapersById.put(w.id, w);
							}
							if (adapter != null) adapter.notifyDataSetChanged();
							if (previewImage != null) applyWallpaper();
							getWallpaperManager().setWallpapers(remoteWallpapers);
						}
					});
				}
			}
		});
		// Ties the request to this fragment's classGuid.
		getConnectionsManager().bindRequestToGuid(reqId, classGuid);
	}
	
	/**
	 * Shows the current choice in previewImage. If the theme has its own wallpaper that is not in
	 * use, that wallpaper is shown and nothing else changes. Otherwise the album code, code
	 * 1000001 and any selectedType that is not the id of a TL_wallPaper take the first branch. A
	 * matching TL_wallPaper is shown from disk or downloaded.
	 */
	private void applyWallpaper() {
		if (Theme.hasThemeWallpaper() && !useThemeWallpaper) {
			previewImage.setImageDrawable(Theme.createWallpaperDrawable(false));
		} else {

			TLRPC.Wallpaper wallpaper = wallpapersById.get(selectedType);

			if (selectedType == 1000101 || selectedType == 1000001 ||
					wallpaper == null || !(wallpaper instanceof TLRPC.TL_wallPaper)) {
		        previewImage.setImageDrawable(Theme.createWallpaperDrawable(false));
		        // Leaving the download path abandons any download still pending.
		        if (pendingFileName != null) getFileLoader().cancelLoadFile(pendingSize);
		        // Gets onItemClick's codes for positions 1 to 5 (1000002 to 1000006) and the
		        // fallback code 1000001; these show the bundled background_hd resource instead of
		        // a file.
		        if (selectedType == 1000001 || selectedType == 1000002 ||
						selectedType == 1000003 ||
						selectedType == 1000004 ||
						selectedType == 1000005 ||
						selectedType == 1000006) {
					previewImage.setImageResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.background_hd);
					previewImage.setBackgroundColor(0);
					backgroundColor = 0;
				} else if (selectedType == -1) {
					File destFile = customWallpaperFile != null ? customWallpaperFile : new File(ApplicationLoader.getFilesDirectory(), "wallpaper.jpg");
		            if (destFile.exists()) {
		                previewImage.setImageURI(Uri.fromFile(destFile));
		            } else {
		                selectedType = 1000001;
						useThemeWallpaper = true;
						applyWallpaper();
		            }
				} else {
					// Returning here leaves the pending fields and the progress indicator as they
					// were.
					if (wallpaper == null) {
						return;
					}
					if (wallpaper instanceof TLRPC.TL_wallPaperSolid) {
						previewImage.getDrawable();
						previewImage.setImageBitmap(null);
						// Forces full alpha: a bg_color of 0x336699 becomes 0xff336699, which is
						// used both as the background and as the saved colour.
						int selectedColor = wallpaper.bg_color | 0xff000000;
						backgroundColor = selectedColor;
						previewImage.setBackgroundColor(selectedColor);
					} 
				}
		        // The pending fields are cleared only after the cancel above, which needs
		        // pendingSize.
		        pendingFile = null;
		        pendingFileName = null;
		        pendingSize = null;
				progressContainer.setVisibility(View.GONE);
			} else {
				// Puts the display size in portrait order so the requested photo size does not
				// depend on rotation; 2400x1080 becomes width 1080, height 2400, and Math.min
				// picks 1080.
				Point displaySize = AndroidUtilities.displaySize;
				int width = displaySize.x;
				int height = displaySize.y;
				if (width > height) {
					int tmp = width;
					width = height;
					height = tmp;
				}

				TLRPC.PhotoSize size = FileLoader.getClosestPhotoSize(wallpaper.sizes, Math.min(width, height));
				if (size == null) {
					return;
				}
				// The file name comes from the size's volume_id and local_id, so a given size
				// always maps to the same file; whether that file exists decides between showing
				// it and downloading it.
				final String fileName = size.location.volume_id + "_" + size.location.local_id + ".jpg";
				final File f = new File(FileLoader.getDirectory(4), fileName);
				if (!f.exists()) {
					// Tints the spinner with the first average colour of the current preview and
					// records the download; didReceivedNotification shows the file once
					// FILE_DID_LOAD names it.
					int[] colors = AndroidUtilities.getAverageColor(previewImage.getDrawable());
					progressView.getBackground().setColorFilter(new PorterDuffColorFilter(colors[0], PorterDuff.Mode.MULTIPLY));
					pendingFileName = fileName;
					pendingFile = f;
					progressContainer.setVisibility(View.VISIBLE);
					pendingSize = size;
					backgroundColor = 0;
					getFileLoader().loadFile(size, null, 1);
					previewImage.setBackgroundColor(0);

				} else {
					// The file is already on disk, so any download still pending is cancelled
					// before this one is shown.
					if (pendingFileName != null) {
						getFileLoader().cancelLoadFile(pendingSize);
					}
					pendingFile = null;
					pendingFileName = null;
					pendingSize = null;
					// Errors while loading the file into the preview are logged, not thrown.
					try {
						previewImage.setImageURI(Uri.fromFile(f));
					} catch (Throwable e) {
						FileLog.e(e);
					}
					previewImage.setBackgroundColor(0);
					backgroundColor = 0;
					progressContainer.setVisibility(View.GONE);
				}
			}
		}
	}
		
	/**
	 * Handles an album pick. It marks the selection as album, clears the grid check through
	 * selectedPosition -1 and shows the bitmap at once. The copy to wallpaper.jpg is posted 200 ms
	 * later on the UI thread. Because secondaryWallpaperFile is nulled here, that copy also resets
	 * the theme's custom wallpaper.
	 */
	private void setCustomWallpaper(File source, Bitmap bitmap) {
		// 1000101 marks a picture chosen from the album
		selectedType = 1000101;
		useThemeWallpaper = true;
		backgroundColor = 0;
		customWallpaperFile = source;
		secondaryWallpaperFile = null;
		selectedPosition = -1;
		if (adapter != null) adapter.notifyDataSetChanged();
		try {
			previewImage.setImageBitmap(bitmap);
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					copyWallpaperFiles();
					
				}
            }, 200);
		} catch (Exception e) {
			e.printStackTrace();
			FileLog.w(e.getMessage());
		}
	}
		
	/**
	 * Persists selectedType and backgroundColor; the theme-wallpaper flag is stored as true only
	 * when the theme has a wallpaper and useThemeWallpaper is set.
	 */
	private void saveWallpaperSettings() {
		AppConfig appConfig = AppConfig.INSTANCE;
		appConfig.setWallpaperType(selectedType);
		appConfig.setWallpaperColor(backgroundColor);
		appConfig.setUseThemeWallpaper(Theme.hasThemeWallpaper() && useThemeWallpaper);
		Theme.commitThemeChanges();
	}
	
	/**
	 * Copies the picker's selected file to wallpaper.jpg. When a secondary file is set, it also
	 * copies that file to wallpaper_for_other.jpg; otherwise Theme.resetCustomWallpaper runs
	 * instead. Any exception marks both copies as failed.
	 */
	private void copyWallpaperFiles() {
		File selectedFile = picker.getSelectedFile();
		File destFile = new File(ApplicationLoader.getFilesDirectory(), "wallpaper.jpg");
		boolean success1 = false,  success2 = false;
        try {
            success1 = AndroidUtilities.copyFile(selectedFile, destFile);
			if (secondaryWallpaperFile != null) {
				destFile = new File(ApplicationLoader.getFilesDirectory(), "wallpaper_for_other.jpg");
				success2 = AndroidUtilities.copyFile(secondaryWallpaperFile, destFile);
			} else Theme.resetCustomWallpaper();
        } catch (Exception e) {
        	FileLog.e(e);
        	success1 = false;
        	success2 = false;
        }
		// Saves only when the copies match the plan. With a secondary file, both copies must
		// succeed; without one, success2 stays false and only the first copy counts. On failure
		// nothing is saved.
		if (success1 && (secondaryWallpaperFile != null ? success2 : !success2)) {
			AppConfig appConfig = AppConfig.INSTANCE;
			appConfig.setWallpaperType(selectedType);
			appConfig.setWallpaperColor(backgroundColor);
			appConfig.setUseThemeWallpaper(Theme.hasThemeWallpaper() && useThemeWallpaper);
			Theme.commitThemeChanges();
		} 
	}


	/**
	 * Binds views to theme colour keys so they are recoloured when the theme changes.
	 */
	@Override
	public ThemeDescription[] getThemeDescriptions() {
		return new ThemeDescription[]{
			new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),

			new ThemeDescription(ScreenHelper, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
			new ThemeDescription(listView, ThemeDescription.FLAG_SCROLLBAR, null, null, null, null, "actionBarDefault"),
			new ThemeDescription(ScreenHelper, ThemeDescription.FLAG_ICON, null, null, null, null, "actionBarDefaultIcon"),
			new ThemeDescription(ScreenHelper, ThemeDescription.FLAG_TITLE, null, null, null, null, "actionBarDefaultTitle"),
			new ThemeDescription(ScreenHelper, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "actionBarDefaultSelector"),

			new ThemeDescription(listView, ThemeDescription.FLAG_LIST_SELECTOR, null, null, null, null, "listSelectorSDK21"),
		};
	}
	
	
	/**
	 * Forwards every result to the picker created in createView, whatever its request code.
	 */
	@Override
	public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        picker.onActivityResult(requestCode, resultCode, data);
	}
        
	/**
	 * Grid adapter over wallpaperItems; the position serves as both map key and item id, so the
	 * keys must stay 0 to size - 1.
	 */
	private class WallpaperAdapter extends RecyclerListView.SelectionAdapter {

		private Context context;
		public WallpaperAdapter(Context c) {
			context = c;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			return true;
		}

		@Override
		public int getItemCount() {
			return wallpaperItems == null ? 0 : wallpaperItems.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			GalleryPhotoCell cell = (GalleryPhotoCell) holder.itemView;
			Object item = wallpaperItems.get(position);
			// File cells are checked by position. The colour cell is checked by comparing
			// selectedType with its colour, because a colour pick stores the ARGB value in
			// selectedType.
			if (item instanceof File) {
				File file = (File) item;
				cell.setCheckVisible(selectedPosition == position);
				cell.setPreviewBitmap(BitmapDecoder.decodeFile(file));
			} else if (item instanceof ColorDrawable) {
				ColorDrawable colorDrawable = (ColorDrawable) item;
				int color = colorDrawable.getColor();
				cell.setCellBackground(colorDrawable);
				cell.setCheckVisible(selectedType==color);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerListView.ListViewHolder(new GalleryPhotoCell(context));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		}

	/**
	 * Registers for download and wallpaper-list notifications and restores the saved choice. The
	 * grid position undoes onItemClick's 1000001 + position: a stored 1000003 gives position 2,
	 * while 1000001 maps to 6.
	 */
	@Override
	public boolean onFragmentCreate() {
		
		getNotificationCenter().addObserver(this, NotificationCenter.FILE_DID_FAIL);
		getNotificationCenter().addObserver(this, NotificationCenter.FILE_DID_LOAD);
		getNotificationCenter().addObserver(this, NotificationCenter.WALLPAPERS_DID_LOAD);
		AppConfig appConfig = AppConfig.INSTANCE;
		selectedType = appConfig.getWallpaperType();
		if (selectedType==1000001) selectedPosition = 6;
		else selectedPosition = selectedType - 1000001;
		useThemeWallpaper = appConfig.isUseThemeWallpaper();
		backgroundColor = appConfig.getWallpaperColor();
		getWallpaperManager().loadWallpapers();
		return true;
	}

	/**
	 * Removes the three observers added in onFragmentCreate and empties the grid map;
	 * picker.onDestroy relies on createView having created the picker.
	 */
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		picker.onDestroy();
		wallpaperItems.clear();
		getNotificationCenter().removeObserver(this, NotificationCenter.FILE_DID_FAIL);
		getNotificationCenter().removeObserver(this, NotificationCenter.FILE_DID_LOAD);
		getNotificationCenter().removeObserver(this, NotificationCenter.WALLPAPERS_DID_LOAD);
	}

	@Override
	public View createView(Context context) {

        themeDrawable = Theme.createWallpaperDrawable(true);

		prefs = getParentActivity().getPreferences(Context.MODE_PRIVATE);
		
		// The callback is also kept in pickerCallback, which onItemClick checks before acting.
		picker = new ImagePicker(getActivity(), this, pickerCallback =  new ImagePicker.Callback() {
					@Override
					public void onCancel() {
					}

					@Override 
					public void onImageSelected(final File file, final Bitmap bitmap) {
						setCustomWallpaper(file, bitmap);
					}
                });
		
		ScreenHelper.setBackIconResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.ic_ab_back);
		ScreenHelper.setAllowTitleUpdates(true);
		ScreenHelper.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
		ScreenHelper.setTitle(LocaleController.getString("ChatBackground", x260ky.m720gs.a2m0t.wz00h.R.string.ChatBackground));
		// Menu id -1 closes the fragment; id 1 copies the current selection and saves it.
		ScreenHelper.setMenuListener(new ActionBarView.ActionBarMenuListener() {
				@Override
				public void onMenuItemClick(int id) {
					if (id == -1) {
						finishFragment();
					} else if (id == 1) {
						copyWallpaperFiles();
					}
				}
            });

		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
		fragmentView = layout;
		
		previewImage = new ImageView(context);
		previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Consumes every touch, so events on the preview go no further.
		previewImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		progressContainer = new FrameLayout(context);
		progressContainer.setVisibility(View.INVISIBLE);

		progressView = new View(context);
		progressView.setBackgroundResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.system_loader);
		progressContainer.addView(progressView, LayoutHelper.createFrame(36, 36, Gravity.CENTER));

		progressBar = new EmptyFolderView(context);
		progressBar.setSize(AndroidUtilities.dp(28));
		progressBar.setColor(Color.WHITE);
		

		TextValueCell albumRow = new TextValueCell(context);
		albumRow.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));
		albumRow.setTextAndValue(LocaleController.getString("PicAlbum", x260ky.m720gs.a2m0t.wz00h.R.string.PicAlbum), "", true);
		albumRow.setTextColor(context.getColor(x260ky.m720gs.a2m0t.wz00h.R.color.color007ee5));
		layout.addView(albumRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 16.0f, 13.0f, 16.0f, 0.0f));
		albumRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				picker.openAlbum();
			}
		});

		HintTextCell themeHeader = new HintTextCell(context);
		themeHeader.setText(LocaleController.getString("Theme", x260ky.m720gs.a2m0t.wz00h.R.string.Theme));
		themeHeader.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
		themeHeader.setTextColor(Theme.getColor("key_section_text_color2"));
		
		layout.addView(themeHeader, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 16.0f, 13.0f, 16.0f, 0.0f));
		
		
        listView = new RecyclerListView(context, null, null);
        listView.setClipToPadding(false);
        listView.setTag(8);
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
		// Splits a 6dp gutter across three columns. The outer edges get 0 and each side of an
		// inner gap gets half, so every gap is 6dp; at 3 px per dp the halves are 9 px.
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					int position = parent.getChildAdapterPosition(view);
					int dp = AndroidUtilities.dp(6);
					// -1 is returned for views without a bound adapter position; they keep the
					// default offsets.
					if (position == -1) {
						return;
					}
					StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
					int column = lp.getSpanIndex();
					if (column == 0) {
						outRect.left = 0;
						outRect.right = dp / 2;
					} else if (column == 1) {
						outRect.right = outRect.left = dp / 2;
					} else if (column == 2) {
						outRect.left = dp / 2;
						outRect.right = 0;
					}
				}
			});

		listView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
			listView.setHasFixedSize(true);
			listView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("windowBackgroundWhite")));

			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	
			listView.setAdapter( adapter = new WallpaperAdapter(context));
			layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 0, 16, 0));
			// A file cell reloads both the day and night copies of the same bundled image: the day
			// copy becomes the picker's file and the night copy the secondary file, so
			// copyWallpaperFiles writes both. selectedType becomes 1000001 + position; position 3
			// gives 1000004 and image builtin-wallpaper-2.
			listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						selectedPosition = position;
						Object item = wallpaperItems.get(position);
						if (item instanceof File) {
							File selectedBg = (File) item;
							// Position 0 is the colour cell, so every file position passes this
							// check.
							if (position > 0) {
								selectedBg = extractAssetWallpaper("wall/day", "builtin-wallpaper-" + (position - 1) + ".jpg");
								secondaryWallpaperFile = extractAssetWallpaper("wall/night", "builtin-wallpaper-" + (position - 1) + ".jpg");
							}
							if (pickerCallback != null) {
								picker.selectFile(selectedBg);
								selectedType = 1000001 + position;
								copyWallpaperFiles();
								adapter.notifyDataSetChanged();
							}
						} else if (item instanceof ColorDrawable) {
							// The colour cell stores its ARGB value as selectedType, sets it as
							// the theme's chat_wallpaper colour and saves without copying any
							// files.
							ColorDrawable colorDrawable = (ColorDrawable) item;
							if (pickerCallback != null) {
								selectedType = colorDrawable.getColor();
								Theme.setColor("chat_wallpaper", selectedType, false);
								saveWallpaperSettings();
								WallpaperSettings.this.adapter.notifyDataSetChanged();
							}

						}
			
					}
				});
				
		// Extract the built-in wallpapers on a worker thread and wait until they are ready
		CountDownLatch latch = new CountDownLatch(1);
		new Thread(new Runnable() {
				@Override
				public void run() {
					loadBuiltinWallpapers();
					latch.countDown();
				}
			}).start();
		try {
			// Blocks the UI thread until all 12 entries exist, so the adapter and applyWallpaper
			// below see the full map; an interrupt is logged and the method continues.
			latch.await();
		} catch (Exception e) {
			FileLog.e(e);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		applyWallpaper();
		return fragmentView;
	}
    
	/**
	 * A download result matters only when args[0] equals pendingFileName, so results for other
	 * files are ignored. A failure hides the progress and forgets the download; a completed load
	 * shows the file, then forgets it.
	 */
	@Override
	public void didReceivedNotification(final int id, final int account, final Object... args) {
		if (id == NotificationCenter.FILE_DID_FAIL) {
			String fileName = (String) args[0];
			if (pendingFileName != null && pendingFileName.equals(fileName)) {
				pendingFile = null;
				pendingFileName = null;
				pendingSize = null;
				progressContainer.setVisibility(View.GONE);
			}
		} else if (id == NotificationCenter.FILE_DID_LOAD) {
			String fileName = (String) args[0];
			if (pendingFileName != null && pendingFileName.equals(fileName)) {
				previewImage.setImageURI(Uri.fromFile(pendingFile));
				progressContainer.setVisibility(View.GONE);
				previewImage.setBackgroundColor(0);
				pendingFile = null;
				pendingFileName = null;
				pendingSize = null;
			}
		} else if (id == NotificationCenter.WALLPAPERS_DID_LOAD) {
			// A pushed wallpaper list replaces remoteWallpapers and the id index. The preview is
			// reapplied only for a non-empty list, and each time a fresh server request follows.
			remoteWallpapers = (ArrayList<TLRPC.Wallpaper>)args[0];
			wallpapersById.clear();
			for (TLRPC.Wallpaper w: remoteWallpapers) {
				wallpapersById.put(w.id, w);
			}
			if (adapter != null) adapter.notifyDataSetChanged();
			if (!remoteWallpapers.isEmpty() && previewImage != null) applyWallpaper();
			loadRemoteWallpapers();
		}
    }

	/**
	 * Rebinds the grid and reapplies the preview from the current fields on every resume.
	 */
	@Override
    public void onResumeFragment() {
        super.onResumeFragment();
		if (adapter != null) adapter.notifyDataSetChanged();
		applyWallpaper();
    }
	
	@Override
	public void onRestoreState(Bundle savedState) {
		// Restores the picker path that onSaveState stored under the key "path".
		picker.restorePath(savedState.getString("path"));		
	}

	@Override
	public void onSaveState(Bundle bundle) {
		// The path is stored only when the picker has one.
		String path = picker.getCurrentPath();
		if (path != null) {
			bundle.putString("path", path);
		}
	}

	/**
	 * Download in progress: the file, name and size are set together in applyWallpaper and cleared
	 * together; a non-null pendingFileName means a download is outstanding.
	 */
	private File pendingFile = null;
	private String pendingFileName = null;
	private TLRPC.PhotoSize pendingSize = null;

}
