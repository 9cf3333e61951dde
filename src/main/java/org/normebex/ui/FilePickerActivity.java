/*
 * Shows one folder at a time, starting at the external storage root. The chosen file paths are
 * kept in a list that outlives folder changes, so files from several folders can be picked
 * together. showDir rebuilds the whole list for a folder and records it as currentDir.
 * onBackPressed uses currentDir to step up one folder before the screen is allowed to close. Done,
 * when a delegate is set and at least one path is chosen, closes the screen and passes a copy of
 * the paths in the order they were picked.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Picks files of the device's storage: a folder opens, a file is chosen or let go, Done hands the
 * chosen paths to the delegate. The first row opens the system's own picker instead.
 */
public class FilePickerActivity extends BaseFragment {

    public interface FilePickerListener {
        void onFilesSelected(FilePickerActivity activity, ArrayList<String> files);

        void openSystemPicker();
    }

    /**
     * Menu id of the Done item; the back button uses -1.
     */
    private static final int DONE = 1;

    private FilePickerListener delegate;
    private final ArrayList<String> selected = new ArrayList<>();
    private LinearLayout list;
    private File currentDir;

    public void setDelegate(FilePickerListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setBackEnabled(true);
        actionBar.setTitle(LocaleController.getString("SelectFile", R.string.SelectFile));
        actionBar.createMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    // onBackPressed returns false after moving up a folder, so the screen closes
                    // only when there was no folder left to go up to.
                    if (onBackPressed()) {
                        finishFragment();
                    }
                } else if (id == DONE && delegate != null && !selected.isEmpty()) {
                    // The screen closes before the delegate is called. The delegate gets a copy,
                    // so later changes to selected do not reach it.
                    finishFragment();
                    delegate.onFilesSelected(FilePickerActivity.this, new ArrayList<>(selected));
                }
            }
        });
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        // This must run after list is created, because showDir fills that list.
        showDir(Environment.getExternalStorageDirectory());
        return fragmentView;
    }

    private void showDir(File dir) {
        currentDir = dir;
        // Every call rebuilds the list from scratch, so the system picker row always comes first.
        list.removeAllViews();
        Context context = list.getContext();
        TextSettingsCell systemRow = new TextSettingsCell(context);
        systemRow.setText(LocaleController.getString("SystemFilePicker", R.string.SystemFilePicker), true);
        systemRow.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.openSystemPicker();
            }
        });
        list.addView(systemRow);
        // listFiles gives null for a path that is not a readable folder, and a null dir is handled
        // the same way. In both cases only the system row is shown.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // Folders come before files, and each group is sorted by name ignoring case. So a folder
        // Zeta comes before a file alpha.txt, and b.txt comes before C.txt.
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            // Names starting with a dot are left out.
            if (file.getName().startsWith(".")) {
                continue;
            }
            SharedDocumentCell cell = new SharedDocumentCell(context);
            cell.setFile(file.getPath(), !file.isDirectory());
            // The check mark is restored from selected, so a file picked earlier shows as checked
            // when its folder is shown again. The false argument skips the animation.
            cell.setChecked(selected.contains(file.getPath()), false);
            cell.setOnClickListener(v -> {
                if (file.isDirectory()) {
                    showDir(file);
                } else if (selected.remove(file.getPath())) {
                    cell.setChecked(false, true);
                } else {
                    selected.add(file.getPath());
                    cell.setChecked(true, true);
                }
            });
            list.addView(cell);
        }
    }

    @Override
    public boolean onBackPressed() {
        File root = Environment.getExternalStorageDirectory();
        // Steps up unless the current folder is the storage root or has no parent. For example,
        // from root/Download it goes to root; at root the decision passes to super.
        if (currentDir != null && !currentDir.equals(root) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
            return false;
        }
        return super.onBackPressed();
    }
}
