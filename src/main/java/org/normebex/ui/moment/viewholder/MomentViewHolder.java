package org.normebex.ui.moment.viewholder;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.AudioPlayView2;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import java.io.File;
import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A moment row: the cell holds a stub where each kind of moment inflates its own body (pictures,
 * video, link...); taps on the body go to the action delegate the adapter sets.
 */
public abstract class MomentViewHolder extends RecyclerView.ViewHolder {

    public interface MomentActionDelegate {
        void onImagesClicked(ArrayList<BackupImageView> images, ArrayList<MomentFileDM> files, int position);

        void onImageClicked(boolean published, MomentFileDM file, BackupImageView image);

        void onFileClicked(File file);

        void onLinkClicked(boolean isGame, String url, String content);

        /** A voice moment's bar was tapped: play or pause it (published: the file is on the server). */
        void onAudioClicked(boolean published, MomentFileDM file, AudioPlayView2 view, int duration, boolean shouldPlay);
    }

    public MomentActionDelegate actionDelegate;

    public MomentViewHolder(View itemView, int bodyType) {
        super(itemView);
        inflateBody(bodyType, itemView.findViewById(R.id.viewStub));
    }

    public void setActionDelegate(MomentActionDelegate delegate) {
        actionDelegate = delegate;
    }

    public abstract void inflateBody(int bodyType, ViewStub bodyStub);

    public abstract void bindData(MomentDM moment);
}
