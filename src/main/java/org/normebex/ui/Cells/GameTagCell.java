/*
 * Shows one game tag as a row with a round avatar, a name, a bot name and a check mark, using the
 * ContactCellBinding layout. The constructor inflates and styles the binding, bindGameTag fills it
 * from a TLRPC2.GameTagField, and setChecked toggles the check mark.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.LayoutHelper;

import io.dalberia.app.databinding.ContactCellBinding;

/**
 * GameTagCell 列表项
 */
public class GameTagCell extends FrameLayout {

    private ContactCellBinding binding;
    private AvatarDrawable avatarDrawable = new AvatarDrawable();

    /**
     * 构造方法
     *
     * @param context 应用上下文
     */
    public GameTagCell(Context context) {
        super(context);

        avatarDrawable.setRadius(0);
        // Inflated without a parent, so the root gets its size from the match-parent params passed
        // when it is added.
        binding = ContactCellBinding.inflate(LayoutInflater.from(context));
        addView(binding.getRoot(), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        binding.avatarImage.setRoundRadius(AndroidUtilities.dp(25));
        binding.nameText.setTextColor(Theme.getColor("key_global_general_text_color"));
        // INVISIBLE rather than GONE keeps the check mark's space, so the texts do not shift when
        // setChecked toggles it.
        binding.checkImage.setVisibility(INVISIBLE);
        binding.checkImage.setColorFilter(new PorterDuffColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.SRC_IN));
    }

    /**
     * 设置是否选中
     *
     * @param checked 是否选中
     */
    public void setChecked(boolean checked) {
        binding.checkImage.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    /**
     * 绑定 GameTagField 数据
     *
     * @param gameTagField GameTagField
     */
    public void bindGameTag(TLRPC2.GameTagField gameTagField) {
        // A null field leaves the cell showing its previous data.
        if (gameTagField != null) {

            avatarDrawable.setInfo(gameTagField.botId, gameTagField.name, null, false);

            TLRPC.FileLocation fileLocation = null;
            // Only a set profile photo supplies a small photo location; any other kind leaves it
            // null and the avatar shows the placeholder.
            if (gameTagField.profilePhoto instanceof TLRPC.UserProfilePhotoSet) {
                fileLocation = gameTagField.profilePhoto.photo_small;
            }
            binding.avatarImage.setImage(fileLocation, "50_50", avatarDrawable);
            binding.nameText.setText(gameTagField.name);
            binding.botNameText.setText(gameTagField.botName);
        }

    }

}
