package org.normebex.ui.moment.viewholder;

import android.view.View;
import android.view.ViewStub;

import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.ui.MomentAudioView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Holder for voice moments: the recording's bar with its length; a tap plays or pauses it
 * (published: the file is on the server, else the moment is still being sent).
 */
public class AudioViewHolder extends MomentViewHolder {

  public MomentAudioView audioView;

  public AudioViewHolder(View itemView) {
    super(itemView, 5);
  }

  @Override
  public void inflateBody(int viewType, ViewStub viewStub) {
    if (viewStub == null)
      throw new IllegalArgumentException("viewStub is null...");

    viewStub.setLayoutResource(R.layout.viewstub_audiobody);
    View inflated = viewStub.inflate();
    audioView = inflated.findViewById(R.id.audioView);
  }

  @Override
  public void bindData(MomentDM momentDM) {
    MomentFileDM audio = null;
    for (MomentFileDM file : momentDM.getFiles()) {
      if (file.isAudio()) {
        audio = file;
        break;
      }
    }
    audioView.setVisibility(audio != null ? View.VISIBLE : View.GONE);
    if (audio == null) {
      return;
    }
    // The length is kept in milliseconds; the bar shows seconds.
    int seconds = audio.getVideoDuration() / 1000;
    audioView.setAudioDuration(seconds);
    final MomentFileDM file = audio;
    final boolean published = momentDM.isPublish();
    audioView.setOnClickListener(v -> {
      if (actionDelegate != null) {
        actionDelegate.onAudioClicked(published, file, audioView, seconds, false);
      }
    });
  }
}
