package org.normebex.ui.userguidance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfigs;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.userguidance.factory.EditProfileGuidanceFactory;
import org.normebex.ui.userguidance.factory.GuidanceFactory;
import org.normebex.ui.userguidance.factory.KnockGuidanceFactory;
import org.normebex.ui.userguidance.factory.MineGuidanceFactory;
import org.normebex.ui.userguidance.factory.SendMomentGuidanceFactory;
import org.normebex.ui.userguidance.factory.StatusGuidanceFactory;
import org.normebex.ui.userguidance.factory.StoryGuidanceFactory;

import java.util.HashMap;

/**
 * The first-run guides. Each guide is a step with a state (0 not seen; a step reaches state n
 * once its n-th part is done); the states are kept per account in AppConfigs as
 * "step:state,step:state". A guide shows over the whole window, dimmed, until one of its
 * buttons is tapped.
 */
public class GuidanceHelper {

    private static final HashMap<Integer, HashMap<Integer, Integer>> states = new HashMap<>();
    private static Dialog visibleGuide;
    private static int visibleStep;

    private static HashMap<Integer, Integer> statesOf(int account) {
        HashMap<Integer, Integer> map = states.get(account);
        if (map == null) {
            map = new HashMap<>();
            String info = AppConfigs.Companion.getOrCreate(account).getUserGuidanceInfo();
            if (!TextUtils.isEmpty(info)) {
                for (String entry : info.split(",")) {
                    String[] pair = entry.split(":");
                    try {
                        map.put(Integer.parseInt(pair[0]), Integer.parseInt(pair[1]));
                    } catch (RuntimeException ignore) {
                    }
                }
            }
            states.put(account, map);
        }
        return map;
    }

    /** Reads the account's guide states afresh. */
    public static void init(int account) {
        states.remove(account);
        statesOf(account);
    }

    /** The guide config came: the selected account's states are read again. */
    public static void onConfigReady() {
        init(UserConfig.selectedAccount);
    }

    public static void setStepState(int step, int state) {
        statesOf(UserConfig.selectedAccount).put(step, state);
    }

    /** Whether the step has not yet reached the state. */
    public static boolean isStepPending(int step, int state) {
        Integer current = statesOf(UserConfig.selectedAccount).get(step);
        return current == null || current < state;
    }

    /** The step counts as done for the account (at least state 1) and its states are stored. */
    public static void markStepDone(int account, int step) {
        HashMap<Integer, Integer> map = statesOf(account);
        Integer current = map.get(step);
        if (current == null || current < 1) {
            map.put(step, 1);
        }
        StringBuilder info = new StringBuilder();
        for (HashMap.Entry<Integer, Integer> entry : map.entrySet()) {
            if (info.length() > 0) {
                info.append(',');
            }
            info.append(entry.getKey()).append(':').append(entry.getValue());
        }
        AppConfigs.Companion.getOrCreate(account).setUserGuidanceInfo(info.toString());
    }

    public static boolean showGuide(int account, Context context, int step, int state) {
        return showGuide(account, context, null, null, null, step, state);
    }

    public static boolean showGuide(int account, Context context, View anchor, ResultCallback onConfirm, int step, int state) {
        return showGuide(account, context, anchor, onConfirm, null, step, state);
    }

    public static boolean showGuide(View anchor, Context context, ResultCallback onConfirm, ResultCallback onSkip, int step, int state) {
        return showGuide(UserConfig.selectedAccount, context, anchor, onConfirm, onSkip, step, state);
    }

    /**
     * Shows the guide of the step's part when the step has not reached that part yet. A tap on
     * the highlighted view runs onConfirm; the guide's button runs onSkip, or onConfirm on the
     * guides whose only button goes on. Either closes the guide. False when nothing shows.
     */
    public static boolean showGuide(int account, Context context, View anchor, ResultCallback onConfirm, ResultCallback onSkip, int step, int state) {
        Activity activity = context instanceof Activity ? (Activity) context
                : anchor != null && anchor.getContext() instanceof Activity ? (Activity) anchor.getContext() : null;
        Integer current = statesOf(account).get(step);
        if (activity == null || activity.isFinishing() || (current != null && current >= state) || visibleGuide != null) {
            return false;
        }
        GuidanceFactory factory = factoryOf(step);
        if (factory == null) {
            return false;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        ResultCallback confirm = args -> {
            dismiss(dialog);
            if (onConfirm != null) {
                onConfirm.onResult(args);
            }
        };
        ResultCallback skip = args -> {
            dismiss(dialog);
            if (onSkip != null) {
                onSkip.onResult(args);
            }
        };
        factory.reset();
        View guide;
        if (step == 4 && state == 2) {
            guide = factory.buildHighlightStep(anchor, confirm, confirm);
        } else if (step == 9 || step == 10) {
            guide = factory.buildGuide(confirm);
        } else {
            guide = factory.buildAnimatedGuide(anchor, confirm, skip);
        }
        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(0xb3000000);
        if (guide.getParent() instanceof ViewGroup) {
            ((ViewGroup) guide.getParent()).removeView(guide);
        }
        container.addView(guide, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));
        dialog.setContentView(container);
        dialog.setCancelable(false);
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (visibleGuide == dialog) {
                    visibleGuide = null;
                }
            }
        });
        visibleGuide = dialog;
        visibleStep = step;
        dialog.show();
        return true;
    }

    /** Closes the guide of the step if it shows. */
    public static void hideGuide(int step) {
        if (visibleGuide != null && visibleStep == step) {
            dismiss(visibleGuide);
        }
    }

    private static void dismiss(Dialog dialog) {
        if (visibleGuide == dialog) {
            visibleGuide = null;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException ignore) {
        }
    }

    private static GuidanceFactory factoryOf(int step) {
        switch (step) {
            case 4:
                return new SendMomentGuidanceFactory();
            case 5:
                return new KnockGuidanceFactory();
            case 8:
                return new MineGuidanceFactory();
            case 9:
                return new StatusGuidanceFactory();
            case 10:
                return new EditProfileGuidanceFactory();
            case 11:
                return new StoryGuidanceFactory();
            default:
                return null;
        }
    }

    /**
     * Shows the step's guide with a box at each tip's place: a tap on a box closes the guide and
     * runs the tip's action, the guide's button runs onConfirm. False when nothing shows.
     */
    public static boolean show(int account, Activity activity, java.util.ArrayList<GuideItem> tips, ResultCallback onConfirm, int step, int state) {
        if (!showGuide(account, activity, null, onConfirm, null, step, state)) {
            return false;
        }
        Dialog dialog = visibleGuide;
        View content = dialog.findViewById(android.R.id.content);
        if (tips != null && content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                && ((ViewGroup) content).getChildAt(0) instanceof FrameLayout) {
            FrameLayout container = (FrameLayout) ((ViewGroup) content).getChildAt(0);
            for (GuideItem tip : tips) {
                GuidePosition position = tip.getPosition();
                View box = new View(activity);
                box.setOnClickListener(v -> {
                    dismiss(dialog);
                    if (tip.getOnClick() != null) {
                        tip.getOnClick().onClick(tip.getAnchor() != null ? tip.getAnchor() : v);
                    }
                });
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(position.getWidth(), position.getHeight(), Gravity.TOP | Gravity.LEFT);
                params.leftMargin = position.getLeft();
                params.topMargin = position.getTop();
                container.addView(box, params);
            }
        }
        return true;
    }
}
