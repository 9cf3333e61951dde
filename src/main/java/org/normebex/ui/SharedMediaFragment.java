/*
 * Shows a two-page picker and hands what the user picks to a SharedMediaDelegate: page 0 browses
 * photos, videos, documents, music and other files on the device, and page 1 browses media shared
 * in the user's own dialog, plus a migrated chat when one is set. Each page has a MediaTabBar
 * whose tab index picks the category, and onSourceTabSelected and onMediaTabSelected swap the
 * layout manager and adapter and start loads. Results come back through didReceivedNotification,
 * which updates mediaStates or the MediaController lists and calls refreshListAfterLoad to post
 * the data into the adapters. Device picks are kept in selectedObjects and dialog picks in
 * selectedMessages; both are handed to the adapters and photo-viewer providers, and
 * updateSelectionCounter shows or hides the bottom send bar. setChatInfo has to run before
 * onFragmentCreate, and createView registers listeners before setupAdapters clicks the first tab.
 */
package org.normebex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.BaseBundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatObject;
import org.normebex.messenger.DialogMessages;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarMenuItem;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Adapters.FileListAdapter;
import org.normebex.ui.Adapters.MediaGridAdapter;
import org.normebex.ui.Adapters.SharedDocumentsAdapter;
import org.normebex.ui.Adapters.SharedLinksAdapter;
import org.normebex.ui.Adapters.SharedMediaGridAdapter;
import org.normebex.ui.Cells.MediaCell;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.Cells.SharedLinkCell;
import org.normebex.ui.Cells.SharedPhotoCell;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.FragmentContextView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.WebPageOpener;
import org.normebex.ui.myviews.EmptyView;
import org.normebex.ui.myviews.LoadingView;
import org.normebex.ui.myviews.SlidingTabStrip;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SharedMediaFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Set to the client user id in onFragmentCreate; a message whose getDialogId equals it is
     * filed under selection side 0, and any other under side 1.
     */
    private long dialogId;
	/**
	 * Read from the fragment arguments and passed on to PhotoViewer whenever dialog media is
	 * opened.
	 */
	private boolean isPrivateChat;
    private TLRPC.ChatFull chatInfo;

    /**
     * Zero means there is no merged dialog; setChatInfo sets it to the negated id of the chat this
     * one migrated from, and a non-zero value enables loads from that second dialog.
     */
    private long mergeDialogId;
    /**
     * Linear manager that mediaList uses for every device category except photos; the scroll
     * listener only paginates while this one is attached.
     */
    private LinearLayoutManager mediaLayoutManager;
    private LinearLayoutManager listLayoutManager;
    /**
     * Four-column grid that mediaList uses only for the device photo gallery.
     */
    private GridLayoutManager mediaGridLayoutManager;
    private SharedDocumentsAdapter documentsAdapter;
    /**
     * List of the device page, whose adapter is galleryAdapter or fileAdapter depending on
     * mediaPageType.
     */
    private RecyclerView mediaList;
    /**
     * List of the dialog-media page, whose adapter is one of the five shared-media adapters chosen
     * by currentTagItemIndex.
     */
    private RecyclerView recyclerListView;
    private LoadingView loadingView;
    private TextView selectedCountText;
    private ImageView sendButton;
    private ChatActivity parentChat;
    private SharedDocumentsAdapter musicAdapter;
    private SharedLinksAdapter linksAdapter;
    private SharedMediaGridAdapter photoAdapter;
    private SharedMediaGridAdapter videoAdapter;
    
    private ViewPager viewPager;
    /**
     * Holds the two page views in order: index 0 is the device page and index 1 is the
     * dialog-media page, which isDevicePage and isDialogMediaPage rely on.
     */
    private List<View> pages;
    /**
     * Bottom bar with the selection count and send button; its height is animated between 0 and
     * 40dp by animateActionContainer.
     */
    private FrameLayout fabLayout;
    private ValueAnimator fabLayoutAnimator;
    private EmptyView emptyView;

	private MediaTabBar pictureTabs;
	private MediaTabBar mediaTabs;
	
	/**
	 * Two-title strip placed in the action bar; selecting a title calls switchPage with that
	 * index, which moves the view pager.
	 */
	private SlidingTabStrip mediaTabLayout;
	private String[] mediaTitles = {LocaleController.getString("LocalDevice", x260ky.m720gs.a2m0t.wz00h.R.string.LocalDevice),
									LocaleController.getString("CloudDisk", x260ky.m720gs.a2m0t.wz00h.R.string.CloudDisk)};
	
    /**
     * One DialogMessages per shared-media type, indexed by the SharedMediaType value rather than
     * by tab index, so lookups go through mediaTypes[currentTagItemIndex].
     */
    private DialogMessages[] mediaStates = new DialogMessages[SharedMediaType.COUNT];
    
    
	/**
	 * These values equal the tab indexes of the device MediaTabBar, because onTabClick reports the
	 * index as the id and onSourceTabSelected stores that id in mediaPageType.
	 */
	private final static int PAGE_PHOTOS = 0;
	private final static int PAGE_VIDEO = 1;
	private final static int PAGE_DOCUMENTS = 2;
	private final static int PAGE_MUSIC = 3;
	private final static int PAGE_FILES = 4;
	
	/**
	 * Device category currently shown; it is also reused when switchPage returns to page 0.
	 */
	private int mediaPageType = PAGE_PHOTOS;
	/**
	 * Tab index on the dialog-media page, from 0 to 4, and the index into mediaTypes.
	 */
	private int currentTagItemIndex = 0;
	
	/**
	 * Maps a dialog-media tab index to its SharedMediaType; for example tab 4 resolves to LINK, so
	 * mediaStates[SharedMediaType.LINK] backs that tab.
	 */
	private int[] mediaTypes = 
		{SharedMediaType.PHOTO,
		 SharedMediaType.VIDEO,
		 SharedMediaType.DOCUMENT,
		 SharedMediaType.MUSIC,
		 SharedMediaType.LINK};
	
    // Index 0 holds messages of the current dialog, index 1 those of the merged (migrated) dialog
    private SparseArray<SparseArray<MessageObject>> selectedMessages = new SparseArray<>(2);
    /**
     * Device-side picks: gallery entries add their selectionKey and file-list rows add the row
     * object itself, and the same list is given to both device adapters. Each element's toString
     * is later treated as a file path.
     */
    private ArrayList<Object> selectedObjects = new ArrayList<Object>();

	

	/**
	 * Creates both selection sides up front, so every later get(0) or get(1) on selectedMessages
	 * returns a map.
	 */
	public SharedMediaFragment() {
		selectedMessages.append(0, new SparseArray<>());
        selectedMessages.append(1, new SparseArray<>());
	}
    
    /**
     * Returns false for a missing or empty file, and for a file over the size limit of the current
     * account tier, in which case it also shows the matching limit alert. Non-premium accounts are
     * checked against fileSizeLimitMb and premium ones against fileSizeLimitPremiumMb.
     */
    private boolean isFileWithinLimit(String filePath) {
        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            return false;
        }
        // The limit is turned into bytes; with a limit of 2000 the product is 2000 * 1024 * 1024 =
        // 2,097,152,000, so a file of 2,097,152,001 bytes is refused.
        if (!getUserConfig().isPremium() && file.length() > getMessagesController().fileSizeLimitMb * 1024 * 1024L) {
            AlertsCreator.showFileLimitAlert(SharedMediaFragment.this,
											 LocaleController.formatStringById(R.string.PremiumFileLimit,
																		   AndroidUtilities.formatFileSize(getMessagesController().fileSizeLimitMb),
																		   AndroidUtilities.formatFileSize(getMessagesController().fileSizeLimitPremiumMb)));
            return false;
        } else if (getUserConfig().isPremium() && file.length() > getMessagesController().fileSizeLimitPremiumMb * 1024 * 1024L) {
            AlertsCreator.showPremiumFileLimitAlert(currentAccount,
													SharedMediaFragment.this,
													LocaleController.getStringById(R.string.PremiumFileLimitPremium));
            return false;
        }
        return true;
    }

	/**
	 * Photo-viewer callbacks used when dialog media is opened; they resolve viewer indexes against
	 * the message list of the dialog-media tab that is currently selected.
	 */
	private PhotoViewer.PhotoOpenInfo messageViewerProvider = new PhotoViewer.PhotoViewerAdapter() {
            // Bounds-checks the index against the current tab's messages and yields null outside
            // 0..size-1, so every caller has to handle a missing message.
            private MessageObject getMessageAt(int index) {
                MessageObject messageObject = null;
                if (index >= 0 && index < mediaStates[mediaTypes[currentTagItemIndex]].messages.size()) {
                    messageObject = mediaStates[mediaTypes[currentTagItemIndex]].messages.get(index);
                }
                return messageObject;
            }

            @Override
            public boolean isPhotoChecked(int index) {
                MessageObject messageObject = getMessageAt(index);
                if (messageObject != null && messageObject.messageOwner != null) {
                    // Uses the same side rule as toggleMessageSelection, so a message checked in
                    // the list also shows as checked in the viewer.
                    int side = messageObject.getDialogId() == dialogId ? 0 : 1;
                    SparseArray<MessageObject> array = selectedMessages.get(side);
                    return array != null && array.get(messageObject.messageOwner.id) != null;
                }
                return false;
            }

            @Override
            public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
                sendSelectedMessages();
            }

            @Override
            public int getSelectedCount() {
                return SharedMediaFragment.this.getSelectedCount();
            }

            @Override
            public boolean needsDownload(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
                if (messageObject != null) {
                    File file = FileLoader.getPathToMessage(messageObject.messageOwner, true);
                    return MessageObject.isDownloadable(messageObject) && MessageObject.getCachedPath(messageObject.messageOwner) == null && file != null && !getDownloadController().isDownloadingFile(file.getName());
                }
                return false;
            }

            @Override
            public int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo, String caption) {
                MessageObject messageObject = getMessageAt(index);
                if (messageObject == null) {
                    return -1;
                }
                toggleMessageSelection(messageObject);
                if (recyclerListView.getAdapter() != null) {
                    recyclerListView.getAdapter().notifyDataSetChanged();
                }
                return getSelectedCount();
            }

            @Override
            public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
                if (messageObject != null && recyclerListView != null && (mediaTypes[currentTagItemIndex] == SharedMediaType.PHOTO || mediaTypes[currentTagItemIndex] == SharedMediaType.VIDEO)) {
                    int count = recyclerListView.getChildCount();
                    for (int a = 0; a < count; a++) {
                        View child = recyclerListView.getChildAt(a);
                        if (!(child instanceof SharedPhotoCell)) {
                            continue;
                        }
                        SharedPhotoCell cell = (SharedPhotoCell) child;
                        // Each row has up to six slots; the first empty slot ends the row, because
                        // the slots after it are empty too.
                        for (int i = 0; i < 6; i++) {
                            MessageObject message = cell.getMessageObject(i);
                            if (message == null) {
                                break;
                            }
                            BackupImageView imageView = cell.getImageView(i);
                            if (message.getId() == messageObject.getId()) {
                                int[] coords = new int[2];
                                imageView.getLocationInWindow(coords);
                                PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                                object.viewX = coords[0];
                                object.viewY = coords[1] - 0;
                                object.parentView = recyclerListView;
                                object.imageReceiver = imageView.getImageReceiver();
                                object.thumb = object.imageReceiver.getBitmap();
                                object.parentView.getLocationInWindow(coords);
                                // Reports 40dp of extra top clipping for the viewer's open and
                                // close animation.
                                object.clipTopAddition = AndroidUtilities.dp(40);
                                return object;
                            }
                        }
                    }
                }
                return null;
            }
        };


	/**
	 * Photo-viewer callbacks for device photos and videos; the viewer index is used both as an
	 * adapter position and as an index into the matching MediaController album list.
	 */
	private PhotoViewer.PhotoOpenInfo fileViewerProvider = new PhotoViewer.PhotoViewerAdapter() {

            // Finds the visible view for a position using the layout manager of the current
            // category: linear for videos, grid for photos. Other categories, and positions
            // scrolled off screen, give null.
            private View getViewAt(int index) {
                if (mediaPageType == PAGE_VIDEO) {
                    return mediaLayoutManager.findViewByPosition(index);
                } else if (mediaPageType == PAGE_PHOTOS) {
                    return mediaGridLayoutManager.findViewByPosition(index);
                }
                return null;
            }

            @Override
            public int setPhotoChecked(int index, VideoEditedInfo videoEditedInfo, String caption) {
                boolean isSelected = isPhotoChecked(index);
                View view = getViewAt(index);
                if (view instanceof MediaCell) {
                    MediaCell cell = (MediaCell) view;
                    cell.setChecked(!isSelected, false);
                } else if (view instanceof SharedDocumentCell) {
                    SharedDocumentCell cell = (SharedDocumentCell) view;
                    cell.setChecked(!isSelected, false);
                }
                
                // The album list has to be indexed the same way as the adapter, because the
                // viewer's index is reused for both lookups.
                MediaController.MediaEntry object = null;
                if (mediaPageType == PAGE_VIDEO) {
                    object = MediaController.videoAlbum.photos.get(index);
                } else if (mediaPageType == PAGE_PHOTOS) {
                    object = MediaController.photoAlbum.photos.get(index);
                }
                if (object != null) {
                    if (isSelected) {
                        selectedObjects.remove(object.selectionKey);
                    } else {
                        selectedObjects.add(object.selectionKey);
                    }
                    updateSelectionCounter(!isSelected);
                }
                return selectedObjects.size();
            }

            @Override
            public boolean isPhotoChecked(int index) {
                if (mediaPageType == PAGE_VIDEO) {
                    return selectedObjects.contains(MediaController.videoAlbum.photos.get(index).selectionKey);
                } else if (mediaPageType == PAGE_PHOTOS) {
                    return selectedObjects.contains(MediaController.photoAlbum.photos.get(index).selectionKey);
                }
                return false;
            }

            @Override
            public Bitmap getThumbForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
                View view = getViewAt(index);
                Bitmap bitmap = null;
                if (view instanceof MediaCell) {
                    BackupImageView imageView = ((MediaCell) view).image;
                    bitmap = imageView.getImageReceiver().getBitmap();
                } else if (view instanceof SharedDocumentCell) {
                    BackupImageView imageView = ((SharedDocumentCell) view).thumbImage;
                    bitmap = imageView.getImageReceiver().getBitmap();
                }
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = null;
                }
                return bitmap;
            }

            @Override
            public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
                View view = getViewAt(index);
                if (view instanceof MediaCell) {
                    MediaCell cell = (MediaCell) view;
                    BackupImageView imageView = cell.image;
                    int coords[] = new int[2];
                    imageView.getLocationInWindow(coords);
                    PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                    object.viewX = coords[0];
                    object.viewY = coords[1] - 0;
                    object.parentView = mediaList;
                    object.imageReceiver = imageView.getImageReceiver();
                    object.thumb = object.imageReceiver.getBitmap();
                    object.scale = imageView.getScaleX();
                    return object;
                } else if (view instanceof SharedDocumentCell) {
                    SharedDocumentCell cell = (SharedDocumentCell) view;
                    int coords[] = new int[2];
                    cell.thumbImage.getLocationInWindow(coords);
                    PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                    object.viewX = coords[0];
                    object.viewY = coords[1] - 0;
                    object.parentView = mediaList;
                    object.imageReceiver = cell.thumbImage.getImageReceiver();
                    object.thumb = object.imageReceiver.getBitmap();
                    object.scale = cell.thumbImage.getScaleX();
                    return object;
                }
                return null;
            }

            @Override
            public int getSelectedCount() {
                return selectedObjects.size();
            }

            @Override
            public boolean allowCaption() {
                return false;
            }

            @Override
            public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
                sendSelectedFiles();
            }
        };

	/**
	 * Set before a programmatic clickTab so that the tab handlers rebuild the list even when the
	 * clicked index equals the current one; each handler clears it on entry.
	 */
	private boolean forceReload;
	
	
    /**
     * Acts on a tap according to the current dialog tab: photos and videos open in PhotoViewer,
     * documents and music are played, opened or downloaded, and links open in the browser or embed
     * viewer. The view has to be the tapped cell, because its download state decides the document
     * branch.
     */
    private void onMediaItemClick(int index, View view, MessageObject message) {
		int type = mediaTypes[currentTagItemIndex];
		if (type == SharedMediaType.PHOTO
			|| type == SharedMediaType.VIDEO) {
			PhotoViewer.getInstance().setParentActivity(getParentActivity());
			PhotoViewer.getInstance().setMediaType(mediaTypes[currentTagItemIndex]);
			PhotoViewer.getInstance().setPrivateChat(isPrivateChat);
			// Gives the viewer the full message list of the current type with the tapped index,
			// and both dialog ids, so it can page through the merged chat as well.
			PhotoViewer.getInstance().openPhoto(mediaStates[mediaTypes[currentTagItemIndex]].messages, index, 0, dialogId, mergeDialogId, messageViewerProvider);
		} else if (type == SharedMediaType.DOCUMENT
				   || type == SharedMediaType.MUSIC) {
            if (view instanceof SharedDocumentCell) {
                SharedDocumentCell cell = (SharedDocumentCell) view;
                if (cell.isFileDownloaded()) {
                    // Music goes to the media player first; only when playMessage returns false
                    // does it go on to be opened as a file.
                    if (message.isMusic()) {
                        if (MediaController.getInstance().playMessage(mediaStates[mediaTypes[currentTagItemIndex]].messages, message)) {
                            return;
                        }
                    }
                    String fileName = "";
                    if (message.messageOwner.media != null) {
                        fileName = FileLoader.getDocumentFileName(message.getDocument());
                    }
                    // Prefers the local attach path when it is set and the file exists, and
                    // otherwise falls back to the loader's path for the attachment; if neither
                    // exists the tap does nothing.
                    File file = null;
                    if (message.messageOwner.attachPath != null && message.messageOwner.attachPath.length() != 0) {
                        file = new File(message.messageOwner.attachPath);
                    }
                    if (file == null || !file.exists()) {
                        file = FileLoader.getPathToAttach(message.messageOwner);
                    }
                    if (file != null && file.exists()) {
                        // Any file name ending in "attheme" is parsed as a theme; a parsed theme
                        // opens the import sheet, and a file that fails to parse shows an error
                        // dialog instead of being opened.
                        if (file.getName().endsWith("attheme")) {
                            Theme.ThemeInfo themeInfo = Theme.loadThemeInfo(file,
																			 message.getMediaId(),
																			 true);
                            if (themeInfo != null) {
                                presentFragment(new ThemeImportSheet(file, themeInfo));
                            } else {
                                AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                                builder.setMessage(LocaleController.getString("IncorrectTheme", R.string.IncorrectTheme));
                                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                                showDialog(builder.create());
                            }
                        } else {
                            // Only messages carrying a document are handed to an external viewer,
                            // and with no MIME hint, so openFile works the type out from the file
                            // name.
                            if (message.messageOwner.media != null && message.messageOwner.media.document != null) {
                                openFile(null, file, fileName);
                            }
                        }
                    }
                } else if (!cell.isDownloading()) {
                    getDownloadController().startDownloadFile(cell.getMessageObject().getDocument(), true, 0);
                    cell.startDownload();
                    cell.updateStatus();
                } else {
                    getDownloadController().cancelDownloadFile(cell.getMessageObject().getDocument());
                    cell.updateStatus();
                }
            }
        } else if (type == SharedMediaType.LINK) {
            // A link with an embed URL opens in the in-app embed viewer; otherwise the page URL is
            // used, falling back to the first URL shown in the cell. Any exception, including a
            // failed cast of the view, is logged rather than thrown.
            try {
                String link = null;
                TLRPC.WebPage webPage = message.messageOwner.media.webpage;
                if (webPage != null && !(webPage instanceof TLRPC.TL_webPageEmpty)) {
                    if (webPage.embed_url != null && webPage.embed_url.length() != 0) {
                        openWebPage(webPage);
                        return;
                    } else {
                        link = webPage.url;
                    }
                }
                if (link == null) {
                    SharedLinkCell cell = (SharedLinkCell) view;
                    link = cell.getUrl(0);
                }
                if (link != null) {
                    BrowserLauncher.openUrl(getParentActivity(), link);
                }
            } catch (Exception e) {
                FileLog.logException(e);
            }
        } 
    }
	
    /**
     * Total of dialog picks on both sides; for example 3 from the current dialog and 2 from the
     * merged one give 5.
     */
    private int getSelectedCount() {
        return selectedMessages.get(0).size() + selectedMessages.get(1).size();
    }

    /**
     * Must run after setupListeners: clickTab fires the tab listener, and forceReload makes
     * onSourceTabSelected build the first page even though mediaPageType already equals the
     * clicked id.
     */
    private void setupAdapters(Context context) {
		createMediaAdapters();
		createRecyclerAdapters(context);
		forceReload = true;
		pictureTabs.clickTab(mediaPageType);
	}

    /**
     * Builds one adapter per dialog-media tab. Each gets its DialogMessages from mediaStates, the
     * shared selectedMessages map, select mode and the dialog id, and sends taps to
     * onMediaItemClick and selection gestures to toggleMessageSelection.
     */
    private void createRecyclerAdapters(Context context) {

        documentsAdapter = new SharedDocumentsAdapter(context, SharedMediaType.DOCUMENT) {
            @Override
            public void onItemSelected(int i, SharedDocumentCell cell, MessageObject message, int fileType) {
                cell.setChecked(toggleMessageSelection(message), true);
            }

            @Override
            public void onItemClick(int i, SharedDocumentCell cell, MessageObject message, int fileType) {
                onMediaItemClick(i, cell, message);
            }
        };
        // The adapter reads from mediaStates[DOCUMENT] directly, so messages added there by
        // notifications show up after refreshMediaAdapter calls update.
        documentsAdapter.setSharedMediaData(mediaStates[SharedMediaType.DOCUMENT]);
        documentsAdapter.setSelectedFiles(selectedMessages);
        documentsAdapter.setSelectMode(true);
        documentsAdapter.setDialogId(dialogId);

        videoAdapter = new SharedMediaGridAdapter(context, SharedMediaType.VIDEO) {
            @Override
            public void onPhotoSelect(int i, SharedPhotoCell cell, MessageObject message, int a) {
                // The cell's slot a is set to the result of the toggle, so the checkbox matches
                // whether the message ended up selected.
                cell.setChecked(true, a, toggleMessageSelection(message), true);
            }

            @Override
            public void onPhotoClick(int i, SharedPhotoCell cell, MessageObject message, int a) {
                onMediaItemClick(i, cell, message);
            }
        };
        videoAdapter.setSharedMediaData(mediaStates[SharedMediaType.VIDEO]);
        videoAdapter.setSelectMode(true);
        videoAdapter.setSelectedFiles(selectedMessages);
        videoAdapter.setDialogId(dialogId);

        photoAdapter = new SharedMediaGridAdapter(context, SharedMediaType.PHOTO) {
            @Override
            public void onPhotoSelect(int i, SharedPhotoCell cell, MessageObject message, int a) {
                cell.setChecked(true, a, toggleMessageSelection(message), true);
            }

            @Override
            public void onPhotoClick(int i, SharedPhotoCell cell, MessageObject message, int a) {
                onMediaItemClick(i, cell, message);
            }
        };
        photoAdapter.setSharedMediaData(mediaStates[SharedMediaType.PHOTO]);
        photoAdapter.setSelectMode(true);
        photoAdapter.setSelectedFiles(selectedMessages);
        photoAdapter.setDialogId(dialogId);

        musicAdapter = new SharedDocumentsAdapter(context, SharedMediaType.MUSIC) {
            @Override
            public void onItemSelected(int i, SharedDocumentCell cell, MessageObject message, int fileType) {
                cell.setChecked(toggleMessageSelection(message), true);
            }

            @Override
            public void onItemClick(int i, SharedDocumentCell cell, MessageObject message, int fileType) {
                onMediaItemClick(i, cell, message);
            }
        };
        musicAdapter.setSharedMediaData(mediaStates[SharedMediaType.MUSIC]);
        musicAdapter.setSelectMode(true);
        musicAdapter.setSelectedFiles(selectedMessages);
        musicAdapter.setDialogId(dialogId);
        
        linksAdapter = new SharedLinksAdapter(context) {
            @Override
            public void onItemLongClick(int i, SharedLinkCell cell, MessageObject message, int fileType) {
                // Links are selected by long press, unlike the other adapters, where selection
                // goes through onItemSelected or onPhotoSelect.
                cell.setChecked(toggleMessageSelection(message), true);
            }

            @Override
            public void onItemClick(int i, SharedLinkCell cell, MessageObject message, int fileType) {
                onMediaItemClick(i, cell, message);
            }
        };
        linksAdapter.setSharedMediaData(mediaStates[SharedMediaType.LINK]);
        linksAdapter.setSelectMode(true);
        linksAdapter.setSelectedFiles(selectedMessages);
        linksAdapter.setDialogId(dialogId);
	}

    /**
     * Wires the action-bar menu, the page strip, both tab bars, the scroll-based loaders and the
     * send button; createView calls it before setupAdapters, so the first programmatic tab click
     * already reaches a handler.
     */
    private void setupListeners() {
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id -1 is the back button; id 1 is the file-entrance menu item added in
                // createView, which opens FilePickerActivity.
                if (id == -1) {
                    SharedMediaFragment.this.finishFragment();
                } else if (id == 1) {
					FilePickerActivity fragment = new FilePickerActivity();
					fragment.setDelegate(new FilePickerActivity.FilePickerListener() {
							@Override
							public void onFilesSelected(FilePickerActivity activity,
										 ArrayList<String> files) {
								// Picked files are handed over only when a delegate exists, and a
								// single file over the limit cancels the whole batch after the
								// limit alert has been shown.
								if (delegate != null) {
									for (Object file : files) {
										if (file != null && !isFileWithinLimit(file.toString())) {
											return;
										}
									}
									// Records in sendOptions whether the picked files return in
									// pick mode (2) or are sent into the chat (1), then hands the
									// paths to the delegate without closing this fragment.
									if (delegate.isPickMode()) {
										sendOptions.setType(2);
									} else {
										sendOptions.setType(1);
									}
									delegate.onFilesPicked(files);
								}
							}

							@Override
							public void openSystemPicker() {
								try {
									// Falls back to the system document picker for any MIME type
									// with multiple selection allowed; the result arrives under
									// request code 21, and a failure to launch is only logged.
									Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
									photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
									photoPickerIntent.setType("*/*");
									startActivityForResult(photoPickerIntent, 21);
								} catch (Exception e) {
									FileLog.logException(e);
								}
							}
						});
					presentFragment(fragment);
				}
            }
        });

        mediaTabLayout.setOnPageSelectedListener(
            page -> SharedMediaFragment.this.switchPage(page)
        );

        pictureTabs.setOnTabSelectedListener(
            (parent, view, position, id) -> SharedMediaFragment.this.onSourceTabSelected(parent, view, position, id)
        );

        // Pagination for the device list: when the list comes to rest, or scrolls, with the last
        // visible item inside the final two positions, loadMoreMedia is asked for more. For
        // example, with 30 items a last visible position of 29 triggers it, because 29 > 28.
        mediaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The check requires the linear manager, so the photo grid never triggers
                        // paging here.
                        if (mediaList.getLayoutManager() == mediaLayoutManager
                            && mediaList.getAdapter() != null
                            && mediaLayoutManager.findLastVisibleItemPosition() > mediaList.getAdapter().getItemCount() - 2) {
                            loadMoreMedia();
                        }
                    }
                }
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (mediaList.getLayoutManager() == mediaLayoutManager
                        && mediaList.getAdapter() != null
                        && mediaLayoutManager.findLastVisibleItemPosition() > mediaList.getAdapter().getItemCount() - 2) {
                        loadMoreMedia();
                    }
                }
            });

        mediaTabs.setOnTabSelectedListener(
            (parent, view, position, id) -> SharedMediaFragment.this.onMediaTabSelected(parent, view, position, id)
        );

        // Pagination for the dialog list, which asks for 50 more messages when the visible window
        // reaches the last two items. For example, with 21 as the first visible position, 8
        // visible rows and 30 items, 21 + 8 = 29 > 28 triggers a load.
        recyclerListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    int firstVisibleItem = listLayoutManager.findFirstVisibleItemPosition();
                    // Returns a visible count of 0 while the list has no laid-out rows, which
                    // skips the load check.
                    int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(listLayoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                    int totalItemCount = recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
                    if (visibleItemCount > 0) {
                        // endReached is set true before each request and cleared when mediaDidLoad
                        // arrives, so while one request is pending no further one is sent.
                        if (firstVisibleItem + visibleItemCount > totalItemCount - 2
                            && !mediaStates[mediaTypes[currentTagItemIndex]].endReached) {
                            // The current dialog is paged first, from its stored boundary id; once
                            // args[5] of a load has set sendFlags[0], paging moves on to the
                            // merged dialog until sendFlags[1] is set as well.
                            if (!mediaStates[mediaTypes[currentTagItemIndex]].sendFlags[0]) {
                                mediaStates[mediaTypes[currentTagItemIndex]].endReached = true;
                                SharedMediaType.getInstance(currentAccount).loadMedia(dialogId,
																			 50,
																			 mediaStates[mediaTypes[currentTagItemIndex]].boundaryIds[0],
																			 mediaTypes[currentTagItemIndex],
																			 true,
																			 classGuid);
                            } else if (mergeDialogId != 0 && !mediaStates[mediaTypes[currentTagItemIndex]].sendFlags[1]) {
                                mediaStates[mediaTypes[currentTagItemIndex]].endReached = true;
                                SharedMediaType.getInstance(currentAccount).loadMedia(mergeDialogId,
																					  50,
																					  mediaStates[mediaTypes[currentTagItemIndex]].boundaryIds[1],
																					  mediaTypes[currentTagItemIndex],
																					  true,
																					  classGuid);
                            }
                        }
                    }
                }
            });

        // The same button sends files or messages, depending on which view-pager page is showing
        // when it is tapped.
        sendButton.setOnClickListener(view -> onSendClicked(view));
	}
    
    /**
     * Builds the gallery adapter for device photos and the file-list adapter for the other device
     * categories, gives both the shared selectedObjects list, and starts mediaList on the gallery.
     */
    private void createMediaAdapters() {
		
        // A cell tap toggles the entry's selectionKey and the checkbox together, and a tap on the
        // entry opens the viewer over the album of the current category; a null cell or entry is
        // ignored.
        galleryAdapter = new MediaGridAdapter() {
            @Override
            public void onCellSelected(MediaCell cell, MediaController.MediaEntry entry) {
                if (cell == null || entry == null) return;
                if (selectedObjects.contains(entry.selectionKey)) {
                    selectedObjects.remove(entry.selectionKey);
                    cell.setChecked(false, true);
                    updateSelectionCounter(false);
                } else {
                    selectedObjects.add(entry.selectionKey);
                    cell.setChecked(true, true);
                    updateSelectionCounter(true);
                }
            }

            @Override
            public void onEntrySelected(int position, MediaController.MediaEntry entry) {
                ArrayList<MediaController.MediaEntry> entries;
                if (mediaPageType == PAGE_VIDEO) {
                    entries = MediaController.videoAlbum.photos;
                } else if (mediaPageType == PAGE_PHOTOS) {
                    entries = MediaController.photoAlbum.photos;
                } else {
                    return;
                }
                PhotoViewer.getInstance().setParentActivity(getParentActivity());
                PhotoViewer.getInstance().setSharedMedia(true);
                PhotoViewer.getInstance().openPhotoForSelect(entries, position, 0, fileViewerProvider, parentChat);
            }
        };
        galleryAdapter.setSelectedItems(selectedObjects);
        
        // A short tap toggles the row object itself in selectedObjects, and a long press opens the
        // item: path entries and local media open externally with their MIME type, and video
        // entries open in the viewer.
        fileAdapter = new FileListAdapter() {
            @Override
            public void onItemClick(SharedDocumentCell cell, Object item) {
                if (selectedObjects.contains(item)) {
                    selectedObjects.remove(item);
                    cell.setChecked(false, true);
                    updateSelectionCounter(false);
                } else {
                    selectedObjects.add(item);
                    cell.setChecked(true, true);
                    updateSelectionCounter(true);
                }
            }

            @Override
            public void onItemLongClick(SharedDocumentCell cell, Object object, int position) {
                if (object instanceof MediaController.MediaPathEntry) {
                    MediaController.MediaPathEntry item = (MediaController.MediaPathEntry) object;
                    openFile(item.mimeType, new File(item.path), item.getFileName());
                } else if (object instanceof MediaController.LocalMediaItem) {
                    MediaController.LocalMediaItem item = (MediaController.LocalMediaItem) object;
                    File file = new File(item.path);
                    // Local media items take their MIME type from the document of their attached
                    // message, so that message and its media have to be present.
                    openFile(item.messageObject.messageOwner.media.document.mime_type, file, file.getName());
                } else if (object instanceof MediaController.MediaEntry && mediaPageType == PAGE_VIDEO) {
                    ArrayList<MediaController.MediaEntry> entries = MediaController.videoAlbum.photos;
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().setSharedMedia(true);
                    PhotoViewer.getInstance().openPhotoForSelect(entries, position, 0, fileViewerProvider, parentChat);
                }
            }
        };
        fileAdapter.setSelectedItems(selectedObjects);
        
        // The gallery is attached here even before the first tab click, so mediaList never lays
        // out without an adapter.
        mediaList.setAdapter(galleryAdapter);
    }

    private boolean isDevicePage() {
        // Page index 0 is the device page, matching the order in which createView fills the pages
        // list.
        return viewPager.getCurrentItem() == 0;
    }

    private boolean isDialogMediaPage() {
        return viewPager.getCurrentItem() == 1;
    }
    
    /**
     * Moves the view pager without animation and re-clicks that page's current tab, with
     * forceReload set so its content is rebuilt. The selections of the page being left are cleared
     * and the counter is then recomputed for the new page. The file-entrance menu item is shown
     * only on the device page.
     */
    private void switchPage(int page) {
        if (page != viewPager.getCurrentItem()) {
            forceReload = true;
            // The pager is moved before clickTab so that refreshListAfterLoad, which checks the
            // current item, posts the refresh to the new page's list.
            viewPager.setCurrentItem(page, false);
            if (page == 0) {
                pictureTabs.clickTab(mediaPageType);
                selectedMessages.get(0).clear();
                selectedMessages.get(1).clear();
                item.setVisibility(View.VISIBLE);
            } else if (page == 1) {
                mediaTabs.clickTab(currentTagItemIndex);
                selectedObjects.clear();
                item.setVisibility(View.GONE);
            }
            updateSelectionCounter(false);
        }
    }
    
    /**
     * Rebuilds the device list for the category id unless it is unchanged and no reload is forced:
     * it resets fileAdapter, shows the loading view if the category's data is empty, starts the
     * matching MediaController load, sets the empty-view text, swaps layout manager and adapter,
     * and posts a data refresh.
     */
    private void onSourceTabSelected(AdapterView parent, View view, int position, long id) {
        if (mediaPageType != id || forceReload) {
            forceReload = false;
            mediaPageType = (int) id;
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // Clears the file list before the new category's data arrives, so rows of the previous
            // category are not shown under the new heading.
            fileAdapter.reset();
            switch (mediaPageType) {
                case PAGE_PHOTOS:
                    // Albums are reloaded on every visit, while the loading view appears only when
                    // the album is still missing or empty.
                    if (MediaController.photoAlbum == null || MediaController.photoAlbum.photos.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    MediaController.loadMediaAlbums(classGuid);
					emptyView.setMessage(LocaleController.getString("NoPicture", x260ky.m720gs.a2m0t.wz00h.R.string.NoPicture));
                    mediaList.setLayoutManager(mediaGridLayoutManager);
                    mediaList.setAdapter(galleryAdapter);
                    break;
                case PAGE_VIDEO:
                    if (MediaController.videoAlbum == null || MediaController.videoAlbum.photos.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    MediaController.loadMediaAlbums(classGuid);
					emptyView.setMessage(LocaleController.getString("NoVideo", x260ky.m720gs.a2m0t.wz00h.R.string.NoVideo));
                    // fileAdapter is told which kind of rows it holds: 1 for videos and music, 0
                    // for documents, 2 for other files.
                    fileAdapter.setFileType(1);
                    mediaList.setLayoutManager(mediaLayoutManager);
                    mediaList.setAdapter(fileAdapter);
                    break;
                case PAGE_DOCUMENTS:
                    if (MediaController.documentFiles == null || MediaController.documentFiles.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    // Documents and local files are requested only when the cached list is missing
                    // or empty; more pages come later through loadMoreMedia.
                    if (MediaController.documentFiles == null || MediaController.documentFiles.isEmpty()) {
                        MediaController.loadDocuments(false);
                    }
					emptyView.setMessage(LocaleController.getString("NoDocument", x260ky.m720gs.a2m0t.wz00h.R.string.NoDocument));
                    fileAdapter.setFileType(0);
                    mediaList.setLayoutManager(mediaLayoutManager);
                    mediaList.setAdapter(fileAdapter);
                    break;
                case PAGE_MUSIC:
                    // Music reads this fragment's own musicFiles list, which the audioLoaded
                    // notification fills, while MediaController.loadMusic is called on every
                    // visit.
                    if (musicFiles.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    MediaController.loadMusic();
					emptyView.setMessage(LocaleController.getString("NoMusic", x260ky.m720gs.a2m0t.wz00h.R.string.NoMusic));
                    fileAdapter.setFileType(1);
                    mediaList.setLayoutManager(mediaLayoutManager);
                    mediaList.setAdapter(fileAdapter);
                    break;
                case PAGE_FILES:
                    if (MediaController.localFiles == null || MediaController.localFiles.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (MediaController.localFiles == null || MediaController.localFiles.isEmpty()) {
                        MediaController.loadLocalFiles(false);
                    }
					emptyView.setMessage(LocaleController.getString("NoFile", x260ky.m720gs.a2m0t.wz00h.R.string.NoFile));
                    fileAdapter.setFileType(2);
                    mediaList.setLayoutManager(mediaLayoutManager);
                    mediaList.setAdapter(fileAdapter);
                    break;
            }
            // The refresh is posted, so the adapter receives whatever data is already cached even
            // if no load notification follows.
            refreshListAfterLoad();
        }
    }

    /**
     * Switches the dialog list to the adapter for the tab id, sets the empty-view text, and
     * requests the first 50 messages if the type has none yet; otherwise it just posts a refresh.
     */
    private void onMediaTabSelected(AdapterView parent, View view, int position, long id) {
        if (currentTagItemIndex != id || forceReload) {
            forceReload = false;
			currentTagItemIndex = (int) id;
			
			RecyclerView.Adapter currentAdapter = recyclerListView.getAdapter();
			// Ids 0 to 4 map to photos, videos, documents, music and links, matching the order of
			// mediaTypes and of the tab bar.
			if (id == 2) {
				currentAdapter = documentsAdapter;
				emptyView.setMessage(LocaleController.getString("NoFilesYet", x260ky.m720gs.a2m0t.wz00h.R.string.NoFilesYet));
			} else if (id == 1) {
				currentAdapter = videoAdapter;
				emptyView.setMessage(LocaleController.getString("NoVideoYet", x260ky.m720gs.a2m0t.wz00h.R.string.NoVideoYet));
			} else if (id == 0) {
				currentAdapter = photoAdapter;
				emptyView.setMessage(LocaleController.getString("NoPhotosYet", x260ky.m720gs.a2m0t.wz00h.R.string.NoPhotosYet));
			} else if (id == 3) {
				currentAdapter = musicAdapter;
				emptyView.setMessage(LocaleController.getString("NoMusicYet", x260ky.m720gs.a2m0t.wz00h.R.string.NoMusicYet));
			} else if (id == 4) {
				currentAdapter = linksAdapter;
				emptyView.setMessage(LocaleController.getString("NoLinksYet", x260ky.m720gs.a2m0t.wz00h.R.string.NoLinksYet));
			}
			
			recyclerListView.setAdapter(currentAdapter);
			
			// The first load is sent only when nothing is pending, the current dialog is not
			// exhausted and no messages are held; it starts at offset 0 and marks the type as
			// pending.
			if (!mediaStates[mediaTypes[currentTagItemIndex]].endReached && !mediaStates[mediaTypes[currentTagItemIndex]].sendFlags[0] && mediaStates[mediaTypes[currentTagItemIndex]].messages.isEmpty()) {
				mediaStates[mediaTypes[currentTagItemIndex]].endReached = true;
				SharedMediaType.getInstance(currentAccount).loadMedia(dialogId,
																	  50,
																	  0,
																	  mediaTypes[currentTagItemIndex],
																	  true,
																	  classGuid);
			} else {
				refreshListAfterLoad();
			}
			
			// The loading view shows only while a request is pending and the list is still empty.
			if (mediaStates[mediaTypes[currentTagItemIndex]].endReached && mediaStates[mediaTypes[currentTagItemIndex]].messages.isEmpty()) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.GONE);
			}
        }
    }
    
    private void onSendClicked(View view) {
        if (isDevicePage()) {
            sendSelectedFiles();
        } else if (isDialogMediaPage()) {
            sendSelectedMessages();
        }
    }
    
    /**
     * Animator update callback that writes the animated pixel height into fabLayout's layout
     * params each frame.
     */
    private void updateActionContainerHeight(ValueAnimator animator) {
        ViewGroup.LayoutParams params = fabLayout.getLayoutParams();
        params.height = (int) animator.getAnimatedValue();
        fabLayout.setLayoutParams(params);
    }

    /**
     * Pushes the cached MediaController data of the current device category into its adapter;
     * videos fall back to an empty list when the album is null.
     */
    private void refreshFileAdapterData() {
        switch (mediaPageType) {
            case PAGE_PHOTOS:
                galleryAdapter.setAlbumEntry(MediaController.photoAlbum);
                break;
            case PAGE_VIDEO:
                fileAdapter.setFiles(MediaController.videoAlbum != null ? MediaController.videoAlbum.photos : new ArrayList<>());
                break;
            case PAGE_DOCUMENTS:
                fileAdapter.setFiles(MediaController.documentFiles);
                break;
            case PAGE_MUSIC:
                fileAdapter.setFiles(musicFiles);
                break;
            case PAGE_FILES:
                fileAdapter.setFiles(MediaController.localFiles);
                break;
        }
    }

    /**
     * Has the current dialog tab's adapter re-read its DialogMessages; an index outside 0 to 4
     * does nothing.
     */
    private void refreshMediaAdapter() {
        switch (currentTagItemIndex) {
            case 0:
                photoAdapter.update();
                break;
            case 1:
                videoAdapter.update();
                break;
            case 2:
                documentsAdapter.update();
                break;
            case 3:
                musicAdapter.update();
                break;
            case 4:
                linksAdapter.update();
                break;
        }
    }

    /**
     * Only documents and other local files page in more results; the other device categories load
     * everything at once.
     */
    private void loadMoreMedia() {
        if (mediaPageType == PAGE_DOCUMENTS) {
            MediaController.loadDocuments(true);
        } else if (mediaPageType == PAGE_FILES) {
            MediaController.loadLocalFiles(true);
        }
    }

    /**
     * Opens the file in an external app through a FileProvider URI with read permission granted.
     * The MIME type comes from the file extension, then from the mimeType argument, and falls back
     * to "text/plain". If a typed launch fails it is retried as text/plain, and a second failure
     * shows the no-handler dialog.
     */
    private void openFile(String mimeType, File file, String name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String mime = null;
            // For example, "Report.PDF" yields the extension "pdf" after lower-casing; a name
            // without a dot leaves mime null even when mimeType is given, so the intent goes out
            // as text/plain.
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex != -1) {
                String type = myMime.getMimeTypeFromExtension(name.substring(dotIndex + 1).toLowerCase());
                if (type != null) {
                    mime = type;
                } else if (mimeType != null && mimeType.length() != 0) {
                    mime = mimeType;
                }
            }
            intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "x260ky.m720gs.a2m0t.wz00h.provider", file), mime != null ? mime : "text/plain");
            // The retry exists only for a guessed type; a text/plain launch that fails goes
            // straight to the outer dialog.
            if (mime != null) {
                try {
                    getParentActivity().startActivityForResult(intent, 500);
                } catch (Exception e) {
                    intent.setDataAndType(FileProvider.getUriForFile(getParentActivity(), "x260ky.m720gs.a2m0t.wz00h.provider", file), "text/plain");
                    getParentActivity().startActivityForResult(intent, 500);
                }
            } else {
                getParentActivity().startActivityForResult(intent, 500);
            }
        } catch (Exception e) {
            // The error dialog needs an attached activity, so without one the failure is dropped
            // silently.
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.formatString("NoHandleAppInstalled", R.string.NoHandleAppInstalled, mimeType));
            showDialog(builder.create());
        }
    }
    
    private void openWebPage(TLRPC.WebPage page) {
        WebPageOpener.open(getParentActivity(), page.site_name, page.description, page.url, page.embed_url, page.embed_width, page.embed_height);
    }
    
    /**
     * Adds the message to its side of selectedMessages or removes it, tells the download
     * controller about the change, updates the counter and returns true only when the message was
     * added. A null message returns false and changes nothing.
     */
    private boolean toggleMessageSelection(MessageObject message) {
        if (message == null) {
            return false;
        }
        boolean added = false;
        // Side 0 holds messages of dialogId and side 1 everything else, so a message id only has
        // to be unique within one dialog.
        int side = message.getDialogId() == dialogId ? 0 : 1;
        if (selectedMessages.get(side).get(message.getId()) != null) {
            selectedMessages.get(side).remove(message.getId());
            getDownloadController().onRemoveFromSelection(message.messageOwner);
        } else {
            getDownloadController().onAddToSelection(message.messageOwner);
            selectedMessages.get(side).put(message.getId(), message);
            added = true;
        }
        // The counter gets the direction of the change, so the send bar slides in only on the add
        // that makes the count 1.
        updateSelectionCounter(added);
        return added;
    }
    
    /**
     * Collects each non-null selection's toString as a path and hands the list to the delegate.
     * The first file that fails isFileWithinLimit stops the loop and nothing is sent, and the
     * limit alert shown by that check is the only feedback. Nothing happens without a delegate.
     */
    private void sendSelectedFiles() {
        if (delegate != null) {
            boolean showError = false;
            ArrayList<String> paths = new ArrayList<>();
            for (Object file : selectedObjects) {
                if (file == null) {
                    continue;
                }
                if (!isFileWithinLimit(file.toString())) {
                    showError = true;
                    break;
                }
                paths.add(file.toString());
            }
            if (!showError) {
                // In pick mode the fragment closes before the delegate receives the paths.
                if (delegate.isPickMode()) {
                    finishFragment();
                }
                delegate.onFilesPicked(paths);
            }
        }
    }
    
    /**
     * Flattens both selection sides into one list and clears them, then hands the list to the
     * delegate, closing first in pick mode. Side 1 comes first and each side is sorted by
     * ascending id; for example side 1 {7, 3} and side 0 {12, 5} give 3, 7, 5, 12. The selections
     * are cleared even when no delegate is set.
     */
    private void sendSelectedMessages() {
        ArrayList<MessageObject> allMessages = new ArrayList<>();
        for (int a = 1; a >= 0; a--) {
            SparseArray<MessageObject> selectedMessages = this.selectedMessages.get(a);
            ArrayList<Integer> ids = new ArrayList<>();
            for (int b = 0; b < selectedMessages.size(); b++) {
                ids.add(selectedMessages.keyAt(b));
            }
            Collections.sort(ids);
            for (int b = 0; b < ids.size(); b++) {
                allMessages.add(selectedMessages.get(ids.get(b)));
            }
            selectedMessages.clear();
        }
        if (delegate != null) {
            if (delegate.isPickMode()) {
                finishFragment();
            }
            delegate.onMessagesPicked(allMessages);
        }
    }
    
    /**
     * Slides the bottom bar open to 40dp or closed to 0. A running animation is cancelled first,
     * and the new one starts from the fixed end value, so a reversal mid-way jumps before
     * animating. The bar becomes visible at the start of showing and goes GONE only when hiding
     * has finished.
     */
    private void animateActionContainer(boolean shown) {
        if (fabLayoutAnimator != null && fabLayoutAnimator.isRunning()) {
            fabLayoutAnimator.cancel();
        }
        if (shown) {
            fabLayoutAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(40));
            fabLayout.setVisibility(View.VISIBLE);
        } else {
            fabLayoutAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(40), 0);
        }
        fabLayoutAnimator.addUpdateListener(animator -> SharedMediaFragment.this.updateActionContainerHeight(animator));
        fabLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!shown) {
                        fabLayout.setVisibility(View.GONE);
                    }
                }
            });
        fabLayoutAnimator.start();
    }

    /**
     * Posts the adapter update to the list of the visible page, so it runs after the current
     * layout pass and touches only that page's adapter.
     */
    private void refreshListAfterLoad() {
        if (isDevicePage()) {
            mediaList.post(() -> SharedMediaFragment.this.refreshFileAdapterData());
        } else if (isDialogMediaPage()) {
            recyclerListView.post(() -> SharedMediaFragment.this.refreshMediaAdapter());
        }
    }
    
    /**
     * Shows the selection count of the visible page, with the first as many characters as the
     * count has digits in the theme's light colour and the rest in grey. For example, a count of
     * 12 colours the first 2 characters. Going from 0 to 1 opens the send bar and reaching 0
     * closes it.
     */
    private void updateSelectionCounter(boolean added) {
        int count = 0;
        if (isDevicePage()) {
            count = selectedObjects.size();
        } else if (isDialogMediaPage()) {
            count = selectedMessages.get(0).size() + selectedMessages.get(1).size();
        }
        String countText = String.valueOf(count);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The plural string is used only above one, so a count of 0 uses the single-file wording
        // too.
        if (count > 1) {
            ssb.append(LocaleController.formatString("CountForFile", R.string.CountForFile, countText));
        } else {
            ssb.append(LocaleController.formatString("CountForOneFile", R.string.CountForOneFile, countText));
        }
        ssb.setSpan(new ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0, countText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(0xffb2b2b2), countText.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedCountText.setText(ssb);
        if (added && count == 1) {
            animateActionContainer(true);
        } else if (count == 0) {
            animateActionContainer(false);
        }
    }

	/**
	 * Left empty, so a configuration change does not rebuild or relayout anything here.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

	/**
	 * Requires fragment arguments, since the bundle is read without a null check. It subscribes to
	 * media, message and file-load notifications and creates one DialogMessages per media type for
	 * the user's own dialog.
	 */
	@Override
	public boolean onFragmentCreate() {
		BaseBundle bundle = getArguments();
		// The dialog browsed on page 1 is always the user's own, taken from the client user id,
		// not from the arguments.
		dialogId = getUserConfig().getClientUserId();
		isPrivateChat = bundle.getBoolean("isPrivateChat", false);
		
		getNotificationCenter().addObserver(this, NotificationCenter.mediaDidLoad);
		getNotificationCenter().addObserver(this, NotificationCenter.messagesDeleted);
		getNotificationCenter().addObserver(this, NotificationCenter.newMessages);
		getNotificationCenter().addObserver(this, NotificationCenter.messageIdUpdated);
		// mediaLoaded and mediaReloadNeeded come from the global notification center and the
		// others from the account's; onFragmentDestroy removes each one from the same center.
		getGlobalNotificationCenter().addObserver(this, NotificationCenter.mediaLoaded);
		getNotificationCenter().addObserver(this, NotificationCenter.audioLoaded);
		getNotificationCenter().addObserver(this, NotificationCenter.localFilesLoaded);
		getGlobalNotificationCenter().addObserver(this, NotificationCenter.mediaReloadNeeded);
		
		
		for (int i = 0; i < mediaStates.length; i++) {
            mediaStates[i] = new DialogMessages(dialogId);
            // The starting boundary of the current dialog, used by scroll paging, is
            // Integer.MIN_VALUE when the low 32 bits of dialogId are zero and Integer.MAX_VALUE
            // otherwise.
            mediaStates[i].boundaryIds[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
			
            // The merged side is set up only if setChatInfo has already supplied both the chat
            // info and a merge id; otherwise its boundary and flag keep the defaults of
            // DialogMessages.
            if (mergeDialogId != 0 && chatInfo != null) {
                mediaStates[i].boundaryIds[1] = chatInfo.migrated_from_max_id;
                mediaStates[i].sendFlags[1] = false;
            }
        }
		
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		getNotificationCenter().removeObserver(this, NotificationCenter.mediaDidLoad);
		getNotificationCenter().removeObserver(this, NotificationCenter.newMessages);
		getNotificationCenter().removeObserver(this, NotificationCenter.messagesDeleted);
		getNotificationCenter().removeObserver(this, NotificationCenter.messageIdUpdated);
		getGlobalNotificationCenter().removeObserver(this, NotificationCenter.mediaLoaded);
		getNotificationCenter().removeObserver(this, NotificationCenter.audioLoaded);
		getNotificationCenter().removeObserver(this, NotificationCenter.localFilesLoaded);
		getGlobalNotificationCenter().removeObserver(this, NotificationCenter.mediaReloadNeeded);
		super.onFragmentDestroy();
	}

	/**
	 * Stores the chat info and, when it names a chat this one migrated from, derives the merge
	 * dialog by negating that id; for example a migrated_from_chat_id of 42 gives -42. Must be
	 * called before onFragmentCreate for the merged side to be initialised.
	 */
	public void setChatInfo(TLRPC.ChatFull chat) {
		chatInfo = chat;
		if (chatInfo != null && chatInfo.migrated_from_chat_id != 0) {
            mergeDialogId = -chatInfo.migrated_from_chat_id;
        }
	}
	
	/**
	 * Builds the action-bar strip and menu item, the two pages each with a tab bar over a list, a
	 * non-swipeable view pager, shared loading and empty views, and the bottom send bar, then
	 * wires listeners and adapters in that order.
	 */
	@Override
	public View createView(Context context) {
		actionBar.setBackIconResource(R.drawable.ic_ab_back);
		actionBar.setBackEnabled(true);
		ActionBarMenu menu = actionBar.createMenu();
		
        mediaTabLayout = new SlidingTabStrip(context, true) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                // Centres the strip vertically inside the action bar while it is anchored to the
                // bottom; for example an action bar of 168px and a strip of 90px give a bottom
                // margin of 39px.
                layoutParams.bottomMargin = (ActionBarView.getActionBarHeight() - getMeasuredHeight()) / 2;
                setLayoutParams(layoutParams);
            }
        };
        mediaTabLayout.setScrollEnabled(false);
        mediaTabLayout.setTextColors(Theme.getColor("key_allfile_main_tab_normal_text_color"),
									 Theme.getColor("key_allfile_main_tab_checked_text_color"));
        mediaTabLayout.setTabBackgroundColors(Theme.getColor("key_allfile_main_tab_normal_bg_color"),
											  Theme.getColor("key_allfile_main_tab_checked_bg_color"));
        mediaTabLayout.setBorderColor(Theme.getColor("key_allfile_main_tab_border_color"));
        mediaTabLayout.setTextSize(13);
        mediaTabLayout.setBorderHeight(AndroidUtilities.dp(0.25f));
        mediaTabLayout.setIndicatorHeight(AndroidUtilities.dp(7));
        // The strip's width is the widest title plus 20dp, times the number of titles, so each tab
        // has room for the longest label.
        float maxTextWidth = 0;
        for (String title : mediaTitles) {
            maxTextWidth = Math.max(maxTextWidth, mediaTabLayout.getTabView(title).getPaint().measureText(title) + AndroidUtilities.dp(20));
        }
        mediaTabLayout.setSelectedIndex(0);
        actionBar.addView(mediaTabLayout, LayoutHelper.createFrame(AndroidUtilities.ceilDp(maxTextWidth * mediaTitles.length), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		
		// Menu id 1 opens the file picker in setupListeners; switchPage hides this item on the
		// dialog-media page.
		item = menu.addItem(1, R.drawable.btn_file_fileentrance);
		
		FrameLayout page = new FrameLayout(context);
        pictureTabs = new MediaTabBar(context);
        pictureTabs.selectTab(0);
        page.addView(pictureTabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 45, Gravity.TOP));

        // Shows the shared empty view when this list has no items, but only while the device page
        // is showing, because the same empty view also serves the dialog list.
        mediaList = new RecyclerView(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (isDevicePage()) {
                    if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        mediaList.setPadding(AndroidUtilities.dp(1.5f), 0, AndroidUtilities.dp(1.5f), 0);
        // Offset 45dp from the top so the list starts below the tab bar, which is also 45dp high.
        page.addView(mediaList,
					 LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT,
														 -1,
														 Gravity.TOP,
														 0, 45f, 0, 0));
		
		mediaGridLayoutManager = new GridLayoutManager(context, 4);
        mediaLayoutManager = new LinearLayoutManager(context);
		
        mediaList.setLayoutManager(mediaGridLayoutManager);
		
		FrameLayout page2 = new FrameLayout(context);
        mediaTabs = new MediaTabBar(context);
        mediaTabs.selectTab(0);
        page2.addView(mediaTabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 45, Gravity.TOP));

        // Same empty-view rule as mediaList, applied only while the dialog-media page is showing.
        recyclerListView = new RecyclerView(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (isDialogMediaPage()) {
                    if (getAdapter() == null || getAdapter().getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        };
        listLayoutManager = new LinearLayoutManager(context);
        recyclerListView.setLayoutManager(listLayoutManager);
        page2.addView(recyclerListView,
					  LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT,
														  -1,
														  Gravity.TOP,
														  0, 45f, 0, 0));
					
		pages = new ArrayList<>();
		pages.add(page);
		pages.add(page2);

		FrameLayout frameLayout = new FrameLayout(context);
		fragmentView = frameLayout;
		
		android.widget.LinearLayout containerView = new android.widget.LinearLayout(context);
		containerView.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(containerView, LayoutHelper.createLayout(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		
		// Never intercepts touches, so swiping cannot change the page; pages change only through
		// switchPage.
		viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The page views are created once and reused, so a view still attached
                    // elsewhere is detached before it is added to the container.
                    View view = pages.get(position);
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    View view = (View) object;
                    if (view.getParent() == container) {
                        container.removeView(view);
                    }
                }
            });
        // The pager takes all height left over by the send bar, which sits below it in the same
        // vertical layout.
        containerView.addView(viewPager, LayoutHelper.createLinearWeight(LayoutHelper.MATCH_PARENT, 0, 1.0f));
		
		// The loading and empty views sit on top of the pager, 40dp down, and the page handlers
		// toggle their visibility.
		loadingView = new LoadingView(context, LinearLayout.VERTICAL);
		loadingView.setVisibility(View.GONE);
		frameLayout.addView(loadingView, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT,
																			 -1,
																			 Gravity.TOP,
																			 0, 40f, 0, 0));
		
		emptyView = new EmptyView(context);
		emptyView.setVisibility(View.GONE);
		frameLayout.addView(emptyView, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT,
                                                                           -1,
                                                                           Gravity.TOP,
                                                                           0, 40f, 0, 0));
		
		fabLayout = new FrameLayout(context);
		fabLayout.setVisibility(View.GONE);
		// Starts at zero height and GONE; animateActionContainer grows it to 40dp when the first
		// item is selected.
		containerView.addView(fabLayout, LayoutHelper.createLayout(LayoutHelper.MATCH_PARENT, 0));
		
		View viewHr = new View(context);
		viewHr.setBackgroundColor(Theme.getColor("key_global_divider"));
		fabLayout.addView(viewHr, LayoutHelper.createLayout(LayoutHelper.MATCH_PARENT, 1));
		
		LinearLayout actionPanel = new LinearLayout(context);
		fabLayout.addView(actionPanel, LayoutHelper.createLayout(LayoutHelper.MATCH_PARENT, 40));
		actionPanel.setOrientation(LinearLayout.HORIZONTAL);
        actionPanel.setGravity(Gravity.END);
        actionPanel.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
		
		sendButton = new ImageView(context);
        if (Theme.isCurrentThemeDark()) {
            sendButton.setImageResource(R.drawable.btn_send_black);
        } else {
            sendButton.setImageResource(R.drawable.btn_send);
        }
        actionPanel.addView(sendButton, LayoutHelper.createLinearGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		
		selectedCountText = new TextView(context);
        selectedCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // Inserted at index 0 so the count text sits to the left of the send button in the
        // end-aligned panel.
        actionPanel.addView(selectedCountText, 0, LayoutHelper.createLinearMargins(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 7, 0));

        // The player context bar is added only on phones and is placed 36dp above the top of this
        // layout.
        if (!AndroidUtilities.isTablet()) {
            frameLayout
                .addView(new FragmentContextView(context, this, false),
						 LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, 39, Gravity.TOP | Gravity.START, 0, -36f, 0, 0));
        }
		
		// Listeners must be registered before setupAdapters, whose clickTab call relies on the tab
		// listener to load the first category.
		setupListeners();
		setupAdapters(context);
		return fragmentView;
	}

	/**
	 * The delegate receives picked messages or file paths; without one, sending does nothing
	 * except that sendSelectedMessages still clears the selections.
	 */
	public void setDelegate(SharedMediaDelegate delegate) {
		this.delegate = delegate;
	}
	
	private SharedMediaDelegate delegate;

	/** How the files picked last go: 1 sent into the chat, 2 handed back in pick mode. */
	private final SendOptions sendOptions = new SendOptions();

	/**
	 * Holds the send type written by the file-picker callback.
	 */
	private static class SendOptions {
		int type;

		void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Passed to PhotoViewer.openPhotoForSelect when device photos or videos are opened.
	 */
	public void setParentChat(ChatActivity parentChat) {
		this.parentChat = parentChat;
	}

	private FileListAdapter fileAdapter;
	private MediaGridAdapter galleryAdapter;

	/**
	 * Music files for the device music page, replaced as a whole each time audioLoaded arrives
	 * while that page is selected.
	 */
	public ArrayList<MediaController.LocalMediaItem> musicFiles = new ArrayList<>();
	private ActionBarMenuItem item;

	/**
	 * Dispatches notifications: mediaDidLoad fills mediaStates for requests made by this fragment,
	 * messagesDeleted, newMessages and messageIdUpdated keep them current, file and media load
	 * events refresh the device page, and mediaReloadNeeded asks MediaController to reload.
	 */
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.mediaDidLoad) {
			// mediaDidLoad arguments, as read here: 0 dialog id, 1 total count, 2 loaded messages,
			// 3 request guid, 4 media type, 5 the flag stored in sendFlags for that dialog.
			long loadedDialogId = (long) args[0];
			int requestGuid = (int) args[3];
			// Loads started by other screens carry a different guid and are ignored.
			if (requestGuid == classGuid) {
				int mediaType = (int) args[4];
				// Clears the pending mark set before the request, so the scroll listener may ask
				// for the next page.
				mediaStates[mediaType].endReached = false;
				mediaStates[mediaType].messageCount = (int) args[1];
				ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
				boolean isChannel = (int) this.dialogId == 0;
				// A result for dialogId updates side 0 and anything else, meaning the merged
				// dialog, updates side 1.
				int loadIndex = loadedDialogId == this.dialogId ? 0 : 1;
				for (int a = 0; a < arr.size(); a++) {
					MessageObject messageObject = arr.get(a);
					mediaStates[mediaType].addMessage(messageObject, false, isChannel);
				}
				mediaStates[mediaType].sendFlags[loadIndex] = (boolean) args[5];
				// When the flag arrives set for the current dialog and a merged dialog exists, the
				// merged dialog's first page is requested at once and the type is marked pending
				// again.
				if (loadIndex == 0 && mediaStates[mediaType].sendFlags[loadIndex] && mergeDialogId != 0) {
					mediaStates[mediaType].endReached = true;
					SharedMediaType.getInstance(currentAccount).loadMedia(mergeDialogId, 50, mediaStates[mediaType].boundaryIds[1], mediaType, true, classGuid);
				}
				// The loading view stays up while a follow-up merged request is pending.
				if (!mediaStates[mediaType].endReached && loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				refreshListAfterLoad();
			}
		} else if (id == NotificationCenter.messagesDeleted) {
			TLRPC.Chat chat = null;
			// A negative value in the low 32 bits of dialogId is treated as a chat id; otherwise
			// chat stays null and the non-channel branch is taken.
			if ((int) dialogId < 0) {
				chat = getMessagesController().getChat(-(int) dialogId);
			}
			int channelId = (Integer) args[1];
			int loadIndex;
			if (ChatObject.isChannel(chat)) {
				// For a channel, channel id 0 with a merged dialog means the deletion is in the
				// migrated chat (side 1), and an id equal to this channel's means side 0.
				if (channelId == 0 && mergeDialogId != 0) {
					loadIndex = 1;
				} else {
					if (channelId != chat.id) {
						return;
					}
					loadIndex = 0;
				}
			} else {
				// Outside channels only events with channel id 0 apply, and they always go to side
				// 0.
				if (channelId != 0) {
					return;
				}
				loadIndex = 0;
			}
			ArrayList<Integer> markAsDeletedMessages = (ArrayList<Integer>) args[0];
			boolean updated = false;
			for (int messageId : markAsDeletedMessages) {
				for (int mediaType = 0; mediaType < mediaStates.length; mediaType++) {
					if (mediaStates[mediaType].removeMessage(messageId, loadIndex)) {
						updated = true;
					}
				}
			}
			if (updated) {
				refreshListAfterLoad();
			}
		} else if (id == NotificationCenter.newMessages) {
			// Only new messages of dialogId are considered; messages still being sent and messages
			// without media are skipped.
			long messagesDialogId = (long) args[0];
			if (messagesDialogId != this.dialogId) {
				return;
			}
			ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
			boolean isChannel = (int) this.dialogId == 0;
			boolean updated = false;
			for (int a = 0; a < arr.size(); a++) {
				MessageObject messageObject = arr.get(a);
				if (messageObject.messageOwner.media == null || messageObject.isSending()) {
					continue;
				}
				int mediaType = SharedMediaType.getMediaType(messageObject.messageOwner);
				// A message with no media type ends processing of the whole batch, so later
				// messages in the same array are not added.
				if (mediaType == -1) {
					return;
				}
				// addMessage is called with true here, unlike the bulk load, and a refresh is
				// posted only if at least one message was actually added.
				if (mediaStates[mediaType].addMessage(messageObject, true, isChannel)) {
					updated = true;
				}
			}
			if (updated) {
				refreshListAfterLoad();
			}
		} else if (id == NotificationCenter.messageIdUpdated) {
			// Applies the id change to every media type's store, so a selection or a list entry
			// keyed by the old id follows the new one.
			Integer oldId = (Integer) args[0];
			Integer newId = (Integer) args[1];
			for (DialogMessages dialogMessages : mediaStates) {
				dialogMessages.updateMessageId(oldId, newId);
			}
		} else if (id == NotificationCenter.mediaLoaded || id == NotificationCenter.audioLoaded || id == NotificationCenter.localFilesLoaded) {
			// The loading view is hidden only inside this branch, and only when the event matches
			// the current device category: media for photos, any of the three for videos, audio
			// for music, and localFilesLoaded with type 0 for documents or 1 for other files.
			if (mediaTabLayout.getTabCount() == 0) {
				boolean refresh = false;
				if (id == NotificationCenter.mediaLoaded && mediaPageType == PAGE_PHOTOS) {
					refresh = true;
				} else if (mediaPageType == PAGE_VIDEO) {
					refresh = true;
				} else if (id == NotificationCenter.audioLoaded && mediaPageType == PAGE_MUSIC) {
					// The music list is replaced with the collection in args[0] only while the
					// music page is selected.
					musicFiles.clear();
					musicFiles.addAll((Collection<MediaController.LocalMediaItem>) args[0]);
					refresh = true;
				} else if (id == NotificationCenter.localFilesLoaded && args != null && args.length > 0) {
					int messageType = (int) args[0];
					if (messageType == 0 && mediaPageType == PAGE_DOCUMENTS) {
						refresh = true;
					} else if (messageType == 1 && mediaPageType == PAGE_FILES) {
						refresh = true;
					}
				}
				if (refresh) {
					loadingView.setVisibility(View.GONE);
				}
			}
			// The refresh is posted for each of these events, whichever device category they
			// concern.
			refreshListAfterLoad();
		} else if (id == NotificationCenter.mediaReloadNeeded) {
			MediaController.reloadMedia();
		}
	}
	
	/**
	 * Row of five segmented tabs. A tap selects the tab and reports its index to the listener as
	 * both position and id; clickTab triggers the same path from code. The height helpers animate
	 * the bar between 0 and 45dp.
	 */
	private class MediaTabBar extends FrameLayout {
		private int cornerRadius = AndroidUtilities.dp(8);
		private int tagItemRectRadius = AndroidUtilities.dp(8);

		/**
		 * Each tab's border width; the outer frame is drawn with twice this width and the tab row
		 * is inset by it.
		 */
		int strokeWidth = AndroidUtilities.dp(0.25f);

		private LinearLayout expandLayout;

		private ValueAnimator expandAnimator;
		private ValueAnimator collapseAnimator;
		
		/**
		 * Index of the highlighted tab, starting at 0; selectTab reads it to un-highlight the
		 * previous tab.
		 */
		private int selectedIndex = 0;

		private AdapterView.OnItemClickListener itemClickListener;
		
		
		public MediaTabBar(Context context) {
			super(context);
			initViews();
		}

		/**
		 * Appends a 67 by 30dp tab tagged with its position, so the first tab gets tag 0;
		 * onTabClick reads that tag back as the index.
		 */
		private void addTab(String title) {
			TextView tab = new TextView(getContext());
			tab.setTag(expandLayout.getChildCount());
			tab.setTextColor(Theme.getColor("key_share_media_tab_color_1"));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tab.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AndroidUtilities.dp(67), AndroidUtilities.dp(30));
			GradientDrawable drawable = new GradientDrawable();
			drawable.setStroke(strokeWidth, Theme.getColor("key_share_media_tab_color_1"));
			drawable.setColor(Theme.getColor("key_share_media_tab_color_2"));
			tab.setBackground(drawable);
			tab.setText(title);
			expandLayout.addView(tab, lp);
			tab.setOnClickListener(view -> MediaTabBar.this.onTabClick(view));
		}

		private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

		/**
		 * Draws a rounded frame around the tab row, adds the five category tabs in the order the
		 * page constants expect, and rounds the outer corners of the end tabs.
		 */
		private void initViews() {
			setWillNotDraw(false);
			setBackgroundColor(Theme.getColor("actionBarDefault"));
			addView(expandLayout = new LinearLayout(getContext()), LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			expandLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			GradientDrawable drawable = new GradientDrawable();
			drawable.setStroke(strokeWidth + strokeWidth, Theme.getColor("key_share_media_tab_color_1"));
			drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
			expandLayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
			expandLayout.setBackground(drawable);

			addTab(LocaleController.getString("Gallery", x260ky.m720gs.a2m0t.wz00h.R.string.Gallery));
			addTab(LocaleController.getString("MediaVideo", x260ky.m720gs.a2m0t.wz00h.R.string.MediaVideo));
			addTab(LocaleController.getString("Documents", x260ky.m720gs.a2m0t.wz00h.R.string.Documents));
			addTab(LocaleController.getString("MediaMusic", x260ky.m720gs.a2m0t.wz00h.R.string.MediaMusic));
			addTab(LocaleController.getString("Other", x260ky.m720gs.a2m0t.wz00h.R.string.Other));
			
			// Has to run after the tabs are added, since it reads the first and last child.
			updateCornerRadii();

			animatorUpdateListener = animator -> MediaTabBar.this.onHeightAnimation(animator);
		}

		/**
		 * Highlights the tab and reports its index; the parent argument is passed as null, which
		 * the handlers here never read.
		 */
		private void onTabClick(View view) {
			int index = (int) view.getTag();
			MediaTabBar.this.selectTab(index);
			if (itemClickListener != null) {
				itemClickListener.onItemClick(null, view, index, index);
			}
		}

		/**
		 * Writes the animated pixel height into the bar's layout params, creating params if the
		 * bar has none yet.
		 */
		private void onHeightAnimation(ValueAnimator animator) {
			int v = (int) animator.getAnimatedValue();
			ViewGroup.LayoutParams lp = MediaTabBar.this.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			lp.height = v;
			MediaTabBar.this.setLayoutParams(lp);
		}

		/**
		 * GradientDrawable radii run clockwise from the top-left, in x, y pairs, so the first tab
		 * rounds its left corners and the last tab its right corners.
		 */
		private void updateCornerRadii() {
			View firstTab = expandLayout.getChildAt(0);
			GradientDrawable firstTabDrawable = (GradientDrawable) firstTab.getBackground();
			firstTabDrawable.setCornerRadii(new float[]{tagItemRectRadius, tagItemRectRadius, 0, 0, 0, 0, tagItemRectRadius, tagItemRectRadius});
			firstTab.setBackground(firstTabDrawable);
			View lastTab = expandLayout.getChildAt(expandLayout.getChildCount() - 1);
			GradientDrawable lastTabDrawable = (GradientDrawable) lastTab.getBackground();
			lastTabDrawable.setCornerRadii(new float[]{0, 0, tagItemRectRadius, tagItemRectRadius, tagItemRectRadius, tagItemRectRadius, 0, 0});
			lastTab.setBackground(lastTabDrawable);
		}
		
		/**
		 * Sets the bar's height to 0, over 200 ms when animated and at once otherwise, after
		 * cancelling any running height animation.
		 */
		public void expand(boolean animation) {
			if (animation) {
				cancelAnimations();
				collapseAnimator = ValueAnimator.ofInt(AndroidUtilities.dp(45), 0).setDuration(200L);
				collapseAnimator.addUpdateListener(animatorUpdateListener);
				collapseAnimator.start();
			} else {
				cancelAnimations();
				ViewGroup.LayoutParams lp = getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				lp.height = 0;
				setLayoutParams(lp);
			}
		}

		/**
		 * Stops both height animators, so two animations never write the height at the same time.
		 */
		private void cancelAnimations() {
			if (expandAnimator != null) {
				expandAnimator.cancel();
			}
			if (collapseAnimator != null) {
				collapseAnimator.cancel();
			}
		}

		/**
		 * Sets the bar's height back to 45dp, over 200 ms when animated and at once otherwise.
		 */
		public void collapse(boolean animation) {
			if (animation) {
				cancelAnimations();
				expandAnimator = ValueAnimator.ofInt(0, AndroidUtilities.dp(45)).setDuration(200L);
				expandAnimator.addUpdateListener(animatorUpdateListener);
				expandAnimator.start();
			} else {
				cancelAnimations();
				ViewGroup.LayoutParams lp = getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				lp.height = AndroidUtilities.dp(45);
				setLayoutParams(lp);
			}
		}
		
		/**
		 * Simulates a tap, so the tab is highlighted and the listener runs; an index outside the
		 * tab range is ignored.
		 */
		public void clickTab(int index) {
			if (index >= 0 && index < expandLayout.getChildCount()) {
				View child = expandLayout.getChildAt(index);
				child.performClick();
			}
		}
		
		/**
		 * Swaps the colours: the old tab goes back to colour 1 text on colour 2 fill and the new
		 * tab gets the inverse. The index must be a valid tab, since both children are cast
		 * without checks.
		 */
		public void selectTab(int index) {
			TextView oldChild = (TextView) expandLayout.getChildAt(this.selectedIndex);
			TextView child = (TextView) expandLayout.getChildAt(index);
			this.selectedIndex = index;
			oldChild.setTextColor(Theme.getColor("key_share_media_tab_color_1"));
			GradientDrawable oldDrawable = (GradientDrawable) oldChild.getBackground();
			oldDrawable.setColor(Theme.getColor("key_share_media_tab_color_2"));
			child.setTextColor(Theme.getColor("key_share_media_tab_color_2"));
			GradientDrawable drawable = (GradientDrawable) child.getBackground();
			drawable.setColor(Theme.getColor("key_share_media_tab_color_1"));
		}
		
		public void setOnTabSelectedListener(AdapterView.OnItemClickListener l) {
			this.itemClickListener = l;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawLine(0, 0.5f, getMeasuredWidth(), 0.5f, Theme.getDividerPaint(1f));
			canvas.drawLine(0, getMeasuredHeight() - 0.5f, getMeasuredWidth(), getMeasuredHeight() - 0.5f, Theme.getDividerPaint(1f));
		}
	}
	
	/**
	 * Receives the result of the picker: dialog messages from the send button on page 1, file
	 * paths from page 1's counterpart on the device page or from the file picker, and isPickMode
	 * decides whether this fragment closes before handing them over.
	 */
	public interface SharedMediaDelegate {
		void onMessagesPicked(ArrayList<MessageObject> messages);

		void onFilesPicked(ArrayList<String> files);

		boolean isPickMode();
	}
}
