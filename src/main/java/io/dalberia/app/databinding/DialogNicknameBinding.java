/*
 * Binds dialog_nickname, whose root is a LinearLayout, to the thirteen child views it needs,
 * resolved once by id so dialog code can set texts and read input through typed fields. The
 * inflate overloads only create the view tree. bind does all the resolving, checking ids in field
 * order and throwing at the first one absent, so a returned binding never holds a null field. The
 * binding keeps no state beyond these references.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.normebex.ui.components.BackupImageView;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of dialog_nickname.xml.
 */
public final class DialogNicknameBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BackupImageView avatarImage;

    /**
     * Plain View type: bind accepts whatever view class the layout places under contentContainer,
     * as it does for inputContainer, divider and dismiss.
     */
    @NonNull
    public final View contentContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView aboutText;

    /**
     * nicknameInput is an EditText, while nicknameEdit below is declared only as TextView; bind
     * looks each up under its own id.
     */
    @NonNull
    public final EditText nicknameInput;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView counterText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final View inputContainer;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView cancelButton;

    @NonNull
    public final View dismiss;

    /**
     * Declared as TextView, so an EditText under nicknameEdit would also satisfy bind, while a
     * non-text view would not.
     */
    @NonNull
    public final TextView nicknameEdit;

    /**
     * Parameter order matches the field order and the lookup order in bind. Since many parameters
     * share a type, swapping two arguments in the call at the end of bind would compile and bind
     * the wrong views.
     */
    private DialogNicknameBinding(@NonNull LinearLayout rootView,
            @NonNull BackupImageView avatarImage,
            @NonNull View contentContainer,
            @NonNull TextView titleText,
            @NonNull TextView aboutText,
            @NonNull EditText nicknameInput,
            @NonNull TextView confirmButton,
            @NonNull TextView counterText,
            @NonNull TextView hintText,
            @NonNull View inputContainer,
            @NonNull View divider,
            @NonNull TextView cancelButton,
            @NonNull View dismiss,
            @NonNull TextView nicknameEdit) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.contentContainer = contentContainer;
        this.titleText = titleText;
        this.aboutText = aboutText;
        this.nicknameInput = nicknameInput;
        this.confirmButton = confirmButton;
        this.counterText = counterText;
        this.hintText = hintText;
        this.inputContainer = inputContainer;
        this.divider = divider;
        this.cancelButton = cancelButton;
        this.dismiss = dismiss;
        this.nicknameEdit = nicknameEdit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNicknameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNicknameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated detached, with parent used only as the source of layout params; when
        // attachToParent is true the root is added afterwards, and parent must then be non-null.
        View root = inflater.inflate(R.layout.dialog_nickname, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNicknameBinding bind(@NonNull View rootView) {
        // The first view of the layout that is missing ends the search and names its id.
        int id;
        // Thirteen lookups run in field order. For example, if only hintText is absent, the seven
        // views before it resolve, id is left as R.id.hintText, the block is exited, and later
        // views such as inputContainer are never looked up.
        missingId: {
            id = R.id.avatarImage;
            BackupImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.contentContainer;
            View contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.aboutText;
            TextView aboutText = ViewBindings.findChildViewById(rootView, id);
            if (aboutText == null) {
                break missingId;
            }

            id = R.id.nicknameInput;
            EditText nicknameInput = ViewBindings.findChildViewById(rootView, id);
            if (nicknameInput == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.counterText;
            TextView counterText = ViewBindings.findChildViewById(rootView, id);
            if (counterText == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.inputContainer;
            View inputContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.dismiss;
            View dismiss = ViewBindings.findChildViewById(rootView, id);
            if (dismiss == null) {
                break missingId;
            }

            id = R.id.nicknameEdit;
            TextView nicknameEdit = ViewBindings.findChildViewById(rootView, id);
            if (nicknameEdit == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups returned views; the cast to LinearLayout
            // throws if the root is of another class.
            return new DialogNicknameBinding((LinearLayout) rootView, avatarImage, contentContainer, titleText, aboutText, nicknameInput, confirmButton, counterText, hintText, inputContainer, divider, cancelButton, dismiss, nicknameEdit);
        }
        // getResourceName gives the id's full package:type/entry name, which the exception message
        // carries.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
